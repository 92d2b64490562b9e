/*
 * Shows a read-only preview of the signed-in user's resume. loadResume first looks in the shared
 * ResumeCache under the user id. When nothing usable is cached, fetchResume asks the server and
 * saves the raw response whenever it reports success. Both paths pass the response's "data" object
 * to bindResumeData, which fills four sections in a fixed order: basic info with contact, job
 * expectations, work history, then the photo album. A missing section switches the screen to the
 * error state. The title's right button opens the resume editor and closes this preview.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.CacheEntry;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.data.ResumeCache;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历预览
 */
public class BlueResumePreviewActivity extends BaseActivity {

    /**
     * 缓存
     */
    private ResumeCache resumeStore = DataManager.getInstance().getResumeCache();

    /**
     * 滚动布局
     */
    private ScrollView scrollView;
    /**
     * 基本信息布局
     */
    private LinearLayout basicLayout;

    /**
     * 意向工作布局
     */
    private LinearLayout workIntentLayout;

    /**
     * 工作经验布局
     */
    private LinearLayout workExperienceLayout;
    /**
     * 添加工作经历布局
     */
    private LinearLayout addWorkContentLayout;

    /**
     * 生活照布局
     */
    private LinearLayout lifePhotoLayout;
    /**
     * 添加生活照布局
     */
    private LinearLayout addLifePhotoLayout;

    /**
     * 基本信息
     */
    private TextView basicInfoText;

    /**
     * 联系电话
     */
    private TextView phoneText;

    /**
     * 期望工作
     */
    private TextView hopeWorkText;

    /**
     * 期望薪资
     */
    private TextView hopeSalaryText;

    /**
     * 期望工作地点
     */
    private TextView hopeAddressText;
    /**
     * 相册提示文本
     */
    private TextView noImagePromptText;
    /**
     * 头像
     */
    private RoundedImageView headImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_resume_preview);
        // initViews must run first because loadResume can bind cached data synchronously, and the
        // bind methods and showLoadingState dereference the view fields.
        initViews();
        loadResume();
    }


    private void initViews() {
        initTitleBar();
        setTitle("预览简历");
        setTitleRightVisible(true);
        initLoadingFailViews();
        initLoadingViews();

        // Every field looked up here is used later by a bind method or by showLoadingState, which
        // calls scrollView.setVisibility and would fail if it ran before this assignment.
        scrollView = (ScrollView) findView(R.id.scrollView);
        basicLayout = (LinearLayout) findView(R.id.ll_basic);
        workIntentLayout = (LinearLayout) findView(R.id.ll_workIntent);
        workExperienceLayout = (LinearLayout) findView(R.id.ll_workExperience);
        addWorkContentLayout = (LinearLayout) findView(R.id.ll_addWorkContent);
        lifePhotoLayout = (LinearLayout) findView(R.id.ll_lifePhoto);
        addLifePhotoLayout = (LinearLayout) findView(R.id.ll_addLifePhoto);
        basicInfoText = (TextView) findView(R.id.tv_allBasicInfo);
        phoneText = (TextView) findView(R.id.tv_userPhone);
        hopeWorkText = (TextView) findView(R.id.tv_hopeWork);
        hopeSalaryText = (TextView) findView(R.id.tv_hopeSalary);
        hopeAddressText = (TextView) findView(R.id.tv_hopeWorkAddress);
        noImagePromptText = (TextView) findView(R.id.tv_noImagePrompt);
        headImage = (RoundedImageView) findView(R.id.iv_userHead);

        TextView uploadWorks = (TextView) findView(R.id.tv_uploadWorks);
        // The upload hint is built from HTML so that part of the sentence is drawn in a highlight
        // colour.
        uploadWorks.setText(Html.fromHtml("请登录<font color='#0ddfce'>www.jobsite.example</font>进行添加"));
        // The right title button carries the edit label; tapping it goes to onTitleRightClick.
        setTitleRightText("编辑");
    }

    /**
     * 加载简历
     */
    private void loadResume() {
        // The cache is keyed by the current user id, so each user gets their own cached resume.
        CacheEntry entry = resumeStore.getEntry(CommonUtils.getUserId());
        // A missing entry and an entry with empty content are treated the same way: both go to the
        // network.
        if (entry == null || TextUtils.isEmpty(entry.getContent())) {
            fetchResume();
        } else {
            try {
                // The cached text is the whole server response stored by fetchResume, so the
                // payload sits under "data" exactly as in a fresh response.
                JSONObject json = new JSONObject(entry.getContent());
                bindResumeData(json.getJSONObject("data"));
            } catch (JSONException e) {
                // Corrupt cached JSON shows the error state directly; no network request is made
                // in this case.
                showLoadingState(3, "对不起，没找到您要的信息！");
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // The editor is started and this preview is finished, so the preview is not left
        // underneath the editor.
        CommonUtils.startActivity(this, BlueCreateAndEditResumeActivity.class);
        finish();
    }

    @Override
    public void showLoadingState(int loadingState, String loadingText) {
        super.showLoadingState(loadingState, loadingText);
        // The resume content is visible only in state 2; every other loading state hides the
        // scroll view.
        scrollView.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定简历数据
     */
    private void bindResumeData(JSONObject data) {
        try {
            // State 2 is set before binding so the content appears. If a later lookup throws, the
            // catch below replaces it with state 3.
            showLoadingStateOnly(2);
            // getJSONObject and getJSONArray throw when a key is missing or has the wrong type.
            // The first missing section therefore stops binding, and later sections are not
            // filled. For example, a missing "expect" leaves work and album unbound, while the
            // basic info already written stays in the hidden views.
            bindBasicInfo(data.getJSONObject("basic"), data.getJSONObject("contact"));
            bindExpect(data.getJSONObject("expect"));
            bindWorkList(data.getJSONArray("work"));
            bindAlbum(data.getJSONArray("album"));
        } catch (Exception e) {
            showLoadingState(3, "对不起，没找到您要的信息！");
            e.getLocalizedMessage();
        }
    }

    /**
     * 请求简历
     */
    private void fetchResume() {
        // State 1 with a loading text covers the time until the response arrives.
        showLoadingState(1, "加载中...");
        NetWorkRequest.request(this, "get_resume", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws if "success" is absent, which lands in the catch and shows
                    // the error state.
                    if (json.getBoolean("success")) {
                        bindResumeData(json.getJSONObject("data"));
                        // Saving happens after binding. bindResumeData catches its own exceptions,
                        // so the response is stored whenever success is true, and the next visit
                        // reads it through loadResume.
                        resumeStore.saveResume(response);
                    } else {
                        showLoadingState(3, "对不起，没找到您要的信息！");
                    }
                    // This runs after either branch of the success check.
                    dismissLoadingDialog();
                } catch (JSONException e) {
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定基本信息
     */
    private void bindBasicInfo(JSONObject jsonObject, JSONObject contact) {
        // Both objects are required. If either is null, nothing in the section changes, including
        // its visibility.
        if (jsonObject != null && contact != null) {
            try {
                String photoUrl = jsonObject.getString("photo_display");
                String userName = jsonObject.getString("user_name");
                // A sex value of 1 gives 男; any other integer gives 女.
                String sex = jsonObject.getInt("sex") == 1 ? "男" : "女";
                String age = jsonObject.getString("age");
                String degreeText = jsonObject.getString("degree_text");
                // An empty degree_text is shown as 未知.
                if (TextUtils.isEmpty(degreeText)) degreeText = "未知";
                String workYearText = jsonObject.getString("work_year");
                String mobilePhone = contact.getString("mobile_phone");
                phoneText.setText(TextUtils.isEmpty(mobilePhone) ? "暂未填写联系方式" : mobilePhone);
                // The name is enlarged and followed by slash-separated fields. For example, name
                // A, sex 1, age 25, degree D and work_year W render as a big "A" followed by
                // "男/25/D/W".
                basicInfoText.setText(Html.fromHtml("<font color=#333333><big>" + userName + "</big></font>" + sex + "/" + age + "/" + degreeText + "/" + workYearText));
                // The avatar is loaded only when photo_display is non-empty; otherwise headImage
                // keeps what the layout gave it.
                if (!TextUtils.isEmpty(photoUrl)) {
                    ImageLoader.getInstance().loadImage(this, photoUrl, headImage, R.mipmap.sign_logo_icon);
                }
                // The section becomes visible only after every field above parsed; a JSONException
                // skips this line.
                basicLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 绑定期望
     */
    private void bindExpect(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // The section is made visible up front; any JSONException below hides it again,
                // although texts set before the failure stay in the hidden views.
                workIntentLayout.setVisibility(View.VISIBLE);
                //期望薪资
                hopeSalaryText.setText(jsonObject.getString("salary_text").equals("") ? "不限" : jsonObject.getString("salary_text"));
                //期望地点
                JSONArray areas = jsonObject.getJSONArray("areas");
                // Area names are joined with "+". For example, names A, B and C give "A+B+C". An
                // empty array leaves hopeAddressText untouched.
                if (areas.length() > 0) {
                    StringBuilder areaStr = new StringBuilder();
                    for (int i = 0; i < areas.length(); i++) {
                        JSONObject jsonObject1 = areas.getJSONObject(i);
                        // Only the last element is written without a separator, so no trailing "+"
                        // appears.
                        if (i == areas.length() - 1) {
                            areaStr.append(jsonObject1.getString("name"));
                        } else {
                            areaStr.append(jsonObject1.getString("name")).append("+");
                        }
                    }
                    hopeAddressText.setText(areaStr.toString());
                }
                //期望工作
                JSONArray jobsorts = jsonObject.getJSONArray("jobsorts");
                // Job category names are joined with commas. For example, X and Y give "X,Y". An
                // empty array leaves hopeWorkText untouched.
                if (jobsorts.length() > 0) {
                    String jobs = "";
                    for (int i = 0; i < jobsorts.length(); i++) {
                        JSONObject jsonObject1 = jobsorts.getJSONObject(i);
                        if (i == jobsorts.length() - 1) {
                            jobs += jsonObject1.getString("name");
                        } else {
                            jobs += jsonObject1.getString("name") + ",";
                        }
                    }
                    hopeWorkText.setText(jobs);
                }
            } else {
                workIntentLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Any missing key or wrong type in the expectation object hides the whole section.
            workIntentLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * 工作经验
     */
    private void bindWorkList(JSONArray dataArray) {
        try {
            // A null or empty array hides the work section entirely.
            if (dataArray != null && dataArray.length() > 0) {
                workExperienceLayout.setVisibility(View.VISIBLE);
                // Old rows are removed first, so binding again does not duplicate entries.
                addWorkContentLayout.removeAllViews();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject json = dataArray.getJSONObject(i);
                    View workItemView = LayoutInflater.from(this).inflate(R.layout.activity_blue_resume_work_text_item, null);
                    // The row layout's arrow is hidden because rows here cannot be opened.
                    workItemView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                    TextView timeText = (TextView) workItemView.findViewById(R.id.tv_1);
                    TextView styleText = (TextView) workItemView.findViewById(R.id.tv_2);
                    final TextView contentText = (TextView) workItemView.findViewById(R.id.tv_3);
                    // When end_time formats to an empty string, the range shows the start followed
                    // by "至今" instead of "至" plus an end date.
                    String startTime = CommonUtils.formatDate(json.getString("start_time"));
                    String endTime = CommonUtils.formatDate(json.getString("end_time"));
                    // optString returns an empty string for a missing key, so the equals checks
                    // below cannot throw.
                    String jobType = json.optString("job_type");
                    timeText.setText(startTime + (TextUtils.isEmpty(endTime) ? " 至今" : " 至 " + endTime));
                    String isVoice = json.optString("is_voice");
                    // job_type "3" puts the internship icon after the time text and "2" puts the
                    // part-time icon there; any other value shows no icon.
                    if (jobType.equals("3")) {
                        timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_internship_icon, 0);
                    } else if (jobType.equals("2")) {
                        timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_parttime_icon, 0);
                    }
                    // An is_voice value of "1" shows a red notice in place of station and company,
                    // and hides the content. In that case station, company_name and work_content
                    // are never read.
                    if (isVoice.equals("1")) {
                        styleText.setText(Html.fromHtml("<font color=#f75a53>(系统将在12小时内将你的语音转化为文字)</font>"));
                        contentText.setVisibility(View.GONE);
                    } else {
                        String jobContent = json.getString("work_content");//工作内容
                        // Station and company name are shown in different greys, separated by a
                        // light vertical bar.
                        styleText.setText(Html.fromHtml("<font color=#333333>" + json.getString("station") + "</font>" + "  <font color=#999999> | </font>" + json.getString("company_name")));
                        if (!TextUtils.isEmpty(jobContent)) {
                            contentText.setVisibility(View.VISIBLE);
                            contentText.setText(jobContent);
                            // Non-empty content starts collapsed at 3 lines, and the tag false
                            // records that collapsed state.
                            contentText.setMaxLines(3);
                            contentText.setTag(false);
                        } else {
                            contentText.setVisibility(View.GONE);
                        }
                        contentText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // The null check keeps the unboxing cast from throwing. A false
                                // tag expands the text to 50 lines and sets the tag to true; any
                                // other tag collapses it back to 3 lines and sets it to false.
                                if (view.getTag() != null && !(boolean) view.getTag()) {
                                    contentText.setMaxLines(50);
                                    contentText.setTag(true);
                                } else {
                                    contentText.setTag(false);
                                    contentText.setMaxLines(3);
                                }
                            }
                        });
                    }
                    addWorkContentLayout.addView(workItemView);
                }
            } else {
                workExperienceLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            workExperienceLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * 绑定相册
     */
    private void bindAlbum(JSONArray albumArray) {
        // The album section is made visible whether or not there are photos.
        lifePhotoLayout.setVisibility(View.VISIBLE);
        if (albumArray != null && albumArray.length() > 0) {
            try {
                // Every click listener captures this one list, so the viewer always receives all
                // album URLs in order.
                final ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.clear();
                // Old thumbnails are removed first, so binding again does not duplicate photos.
                addLifePhotoLayout.removeAllViews();
                for (int i = 0; i < albumArray.length(); i++) {
                    View imageView = LayoutInflater.from(this).inflate(R.layout.common_item_horizontal_image, null);
                    final ImageView imageView1 = (ImageView) imageView.findViewById(R.id.iv_image);
                    String url = albumArray.getJSONObject(i).getString("url");
                    imageUrls.add(url);
                    ImageLoader.getInstance().loadImage(this, url, imageView1, R.mipmap.weijiazaizhaopianx1);
                    // The tag stores the photo's index. For example, tapping the third thumbnail
                    // passes position 2 together with the full URL list.
                    imageView.setTag(i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            LookAtTheBigPictureActivity.start(BlueResumePreviewActivity.this, (int) view.getTag(), imageUrls, null);
                        }
                    });
                    addLifePhotoLayout.addView(imageView);
                }
            } catch (JSONException e) {
                // A bad entry stops the loop; thumbnails added before it stay on screen.
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
