/*
 * Runs the work-experience step of resume creation. It keeps the entries in workArray and adds or
 * edits them through BlueResumeEditWorkActivity (request 0x101), merging each result by work_id.
 * Each entry is shown as a voice or a text item. Saving is a chain. Local voice paths are
 * collected, an upload token is requested through UploadUtils, and every file is uploaded.
 * uploadHandler counts the results and calls saveResume only when all uploads succeeded.
 * saveResume rewrites local paths to remote URLs and posts the whole array to "save_resume_json",
 * then opens UploadAlbumActivity. Leaving by back, skip or the title bar always goes through a
 * confirm dialog.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UploadUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作经历Activity
 */
public class BlueResumeCreateWorkActivity extends BaseActivity {

    /**
     * Each entry carries work_id, is_voice, start_time, end_time and, depending on kind, station
     * and company_name or the company_voice and content_voice arrays.
     */
    private JSONArray workArray = new JSONArray();//工作经历的数据
    private RelativeLayout noDataLayout;
    private TextView skipButton;//跳过按钮
    private TextView saveButton;//保存按钮
    private LinearLayout haveDataLayout;
    private LinearLayout addDateLayout;
    /**
     * Shared between launching the editor and building the save request; it is cleared before each
     * use.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Local voice paths still to upload, filled by collectVoiceUrls; the handler removes each one
     * whose upload returns status 200, so after all results only failures remain.
     */
    private List<String> uploadUrls = new ArrayList<>();//待上传的语音文件
    /**
     * Upload results still expected; set in uploadVoiceFiles and decremented in uploadHandler.
     */
    private int mResultCount = 0;    //记录处理结果的个数
    /**
     * Upload token delivered to uploadHandler with what 3.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_resume_create_work);

        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        setTitle("工作经历");

        noDataLayout = (RelativeLayout) findView(R.id.rl_workNoData);
        addDateLayout = (LinearLayout) findView(R.id.ll_addWokeDate);
        haveDataLayout = (LinearLayout) findView(R.id.ll_workHaveData);
        skipButton = (TextView) findViewAndBindClick(R.id.tv_skip, true);
        saveButton = (TextView) findViewAndBindClick(R.id.tv_saveWorkAndNext, true);

        findViewAndBindClick(R.id.rl_addWork, true);//添加工作经历
        findViewAndBindClick(R.id.ll_addMoreWorkExperience, true);//再次增加工作经历
    }

    private void initData() {
        try {
            String workTime = getIntent().getStringExtra("startWorkTime");
            // The skip button is only set for a real start month; with no value or "尚未参加工作" it
            // keeps its layout visibility.
            if (!TextUtils.isEmpty(workTime) && !workTime.equals("尚未参加工作")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                Calendar currentCalendar = Calendar.getInstance();//比较者
                Calendar compareCalendar = Calendar.getInstance();//被比较者
                currentCalendar.setTime(format.parse(CommonUtils.getCurrentDate()));
                compareCalendar.setTime(format.parse(workTime));
                // Whole months since the start, with zero-based months: a start in November of the
                // previous year seen in March gives 1*12 + 2 - 10 = 4, so skip is shown.
                int currentMonth = (currentCalendar.get(Calendar.YEAR) - compareCalendar.get(Calendar.YEAR)) * 12 + currentCalendar.get(Calendar.MONTH) - compareCalendar.get(Calendar.MONTH);
                if (currentMonth < 6) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        refreshViews();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_skip://跳过
                showExitDialog(true);
                break;
            case R.id.tv_saveWorkAndNext://保存
                // Save only acts when entries exist, i.e. when refreshViews shows the list layout.
                if (haveDataLayout.getVisibility() == View.VISIBLE) {
                    showLoadingDialog("上传中...");
                    collectVoiceUrls();
                    // With no local voice files the array is saved at once; otherwise the token
                    // request continues the chain in uploadHandler.
                    if (uploadUrls != null && uploadUrls.size() == 0) {
                        saveResume();
                    } else {
                        UploadUtils.requestUploadToken(this, uploadHandler);
                    }
                }
                break;
            case R.id.rl_addWork://创建工作经历
                CommonUtils.startActivity(this, BlueResumeEditWorkActivity.class, 0x101);
                break;
            case R.id.ll_addMoreWorkExperience://再次增加工作经历
                CommonUtils.startActivity(this, BlueResumeEditWorkActivity.class, 0x101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor returns the entry as JSON in "workObject" and its id in "workId".
        if (0x101 == requestCode) {
            if (RESULT_OK == resultCode) {
                try {
                    String workObject = data.getStringExtra("workObject");
                    String workId = data.getStringExtra("workId");
                    if (!TextUtils.isEmpty(workObject) && !TextUtils.isEmpty(workId)) {
                        JSONArray jsonArray = new JSONArray();
                        boolean newWorkExperience = true;//判断是否增加的标记
                        JSONObject object = null;
                        // The value "666" means no replacement object: the entry with that workId
                        // is left out of the rebuilt array.
                        if (!workObject.equals("666"))
                            object = new JSONObject(workObject);
                        // Rebuilds the array in order, putting the returned object in the slot
                        // whose work_id matches; an entry without work_id makes getString throw
                        // and the update is abandoned.
                        for (int i = 0; i < workArray.length(); i++) {
                            JSONObject object1 = workArray.optJSONObject(i);
                            String id = object1.getString("work_id");
                            if (id.equals(workId)) {
                                if (!workObject.equals("666"))
                                    jsonArray.put(object);
                                newWorkExperience = false;
                            } else {
                                jsonArray.put(object1);
                            }
                        }
                        // A workId not found in the list is appended at the end, unless workObject
                        // is "666".
                        if (newWorkExperience && !workObject.equals("666")) jsonArray.put(object);
                        workArray = null;
                        workArray = jsonArray;
                    }
                    // Renders even when the extras were empty, leaving the list as it was.
                    renderWorkList();
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        }
    }

    /**
     * 刷新界面
     */
    private void refreshViews() {
        // Shows either the empty state or the list, and styles the save button as active only when
        // entries exist.
        noDataLayout.setVisibility(workArray.length() > 0 ? View.GONE : View.VISIBLE);
        haveDataLayout.setVisibility(workArray.length() > 0 ? View.VISIBLE : View.GONE);
        saveButton.setBackgroundDrawable(getResources().getDrawable(workArray.length() > 0 ? R.drawable.common_submit_btn_click_style : R.drawable.shape_solid_f1f1f1_corners2));
        saveButton.setTextColor(Color.parseColor(workArray.length() > 0 ? "#ffffff" : "#cccccc"));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        showExitDialog(false);
    }


    /**
     * 渲染工作经历的列表item
     */
    private void renderWorkList() {
        try {
            addDateLayout.removeAllViews();
            refreshViews();
            for (int i = 0; i < workArray.length(); i++) {
                JSONObject object = workArray.optJSONObject(i);
                // is_voice "1" picks the voice layout; any other value picks the text layout.
                boolean isVoice = object.optString("is_voice").equals("1");
                View view = null;
                if (isVoice) {
                    view = createVoiceItem(object);
                } else {
                    view = createTextItem(object);
                }
                // Item builders return null on error, and those entries are skipped.
                if (view != null)
                    addDateLayout.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 语音工作经历列表item
     */
    private View createVoiceItem(JSONObject object) {
        try {

            View view = LayoutInflater.from(this).inflate(R.layout.activity_blue_resume_work_voice_item, null);
            TextView workDateLabel = (TextView) view.findViewById(R.id.tv_workTime);
            TextView voiceTimeLabel = (TextView) view.findViewById(R.id.tv_voiceTime);
            RelativeLayout voiceAnimationLayout = (RelativeLayout) view.findViewById(R.id.rl_voiceAnimation);
            View voiceDeleteLabel = view.findViewById(R.id.tv_voiceDelete);
            voiceDeleteLabel.setVisibility(View.GONE);
            final JSONArray array = object.optJSONArray("content_voice");
            // Voice paths end in "##" plus the duration in seconds, e.g. "name##12" gives 12; a
            // missing array or number throws and the item is skipped.
            String urlPath = array.optString(0);
            int time = Integer.valueOf(urlPath.substring(urlPath.lastIndexOf("##") + 2, urlPath.length()));

            voiceTimeLabel.setText(time + "\"");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceAnimationLayout.getLayoutParams();
            int ww = CommonUtils.getDisplayMetrics(this).widthPixels;
            // Bubble width grows with duration: 5 s or less is a quarter of the screen, 20 s or
            // more is half. On a 1080 px screen, 11 s gives 18*6 + 270 = 378 px, and 20 s gives
            // 540, matching the half-width cap.
            if (time >= 20) {
                params.width = ww / 2;
            } else if (time <= 5) {
                params.width = ww / 4;
            } else {
                params.width = (ww / 60) * (time - 5) + ww / 4;
            }
            voiceAnimationLayout.setLayoutParams(params);
            final String workId = object.optString("work_id");
            String beginDate = object.optString("start_time");
            String endDate = object.optString("end_time");
            // An end date that formats to empty is shown as "至今".
            String ss = CommonUtils.formatDate(beginDate) + " - " + ((CommonUtils.formatDate(endDate).equals("")) ? "至今" : CommonUtils.formatDate(endDate));
            workDateLabel.setText(ss);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestParams.clear();
                    requestParams.put("is_voice", "1");//传递是否是文字标识
                    requestParams.put("work_id", workId);//传递work_id
                    // The full entry goes to the editor so it can prefill; the edited result
                    // returns through onActivityResult with the same request code.
                    requestParams.put("workObject", object.toString());//传递当前点击的对象
                    CommonUtils.startActivity(BlueResumeCreateWorkActivity.this, BlueResumeEditWorkActivity.class, requestParams, 0x101);
                }
            });
            return view;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return null;
    }

    /**
     * 文字工作经历列表item
     */
    private View createTextItem(JSONObject object) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_blue_resume_work_text_item, null);
            TextView label1 = (TextView) view.findViewById(R.id.tv_1);
            TextView label2 = (TextView) view.findViewById(R.id.tv_2);
            TextView label3 = (TextView) view.findViewById(R.id.tv_3);
            final String workId = object.optString("work_id");
            String beginDate = object.optString("start_time");
            String endDate = object.optString("end_time");
            String occupation = object.optString("station");
            // getString throws when company_name is missing, so such an entry gets no item.
            String unit = object.getString("company_name");

            String ss = CommonUtils.formatDate(beginDate) + " - " + ((CommonUtils.formatDate(endDate).equals("")) ? "至今" : CommonUtils.formatDate(endDate));
            // Station and company are shown on one line, split by a bar in a lighter colour.
            Spanned spanned = Html.fromHtml("<font color=#2b3233>" + occupation + "</font>" + "  <font color=#797e80>" + " | " + "</font>" + unit);
            label1.setText(ss);
            label2.setText(spanned);
            label3.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestParams.clear();
                    requestParams.put("is_voice", "0");//传递是否是文字标识
                    requestParams.put("work_id", workId);//传递work_id
                    requestParams.put("workObject", object.toString());
                    CommonUtils.startActivity(BlueResumeCreateWorkActivity.this, BlueResumeEditWorkActivity.class, requestParams, 0x101);
                }
            });
            return view;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key only leaves through the confirm dialog.
        showExitDialog(false);
    }

    /**
     * 保存简历
     */
    private void saveResume() {
        if (workArray != null && workArray.length() > 0) {
            // Paths are rewritten only here, after every upload succeeded, so the posted JSON
            // carries remote URLs.
            encodeVoiceUrls();
            try {
                JSONObject object = new JSONObject();
                object.put("work", workArray);
                requestParams.clear();
                // The server receives the whole array wrapped as {"work": [...]} in the "json"
                // parameter.
                requestParams.put("json", object.toString());
            } catch (JSONException e) {
                hideLoadingDialog("保存失败", false, false);
                e.printStackTrace();
            }
            NetWorkRequest.request(this, "save_resume_json", requestParams, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success the album step is opened and this screen finishes; otherwise
                        // the server's "msg" is shown.
                        if (jsonObject.getBoolean("success")) {
                            dismissLoadingDialog();
                            ToastUtils.showToast("保存成功...");
                            CommonUtils.startActivity(BlueResumeCreateWorkActivity.this, UploadAlbumActivity.class,"comeFromThatActivity", BlueResumeCreateWorkActivity.class.getSimpleName());
                            finish();
                        } else {
                            dismissLoadingDialog();
                            ToastUtils.showToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog("保存失败", false, false);
                        e.getLocalizedMessage();
                    }
                }
            });
        }
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity.
     * UploadUtils reports each file result with what 1 and the token with what 3.
     */
    public Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Every result counts down, success or not; only status "200" removes the path
                    // from the pending list.
                    mResultCount--;
                    String status = msg.getData().getString("statusCode");
                    String url = msg.getData().getString("url");
                    if (!TextUtils.isEmpty(status) && status.equals("200")) {
                        uploadUrls.remove(url);
                    }
                    // 所有结果处理完后，判断是否全部上传成功
                    if (mResultCount == 0) {
                        if (uploadUrls.size() == 0) {//全部上传完成
                            saveResume();
                        } else {//有文件上传失败
                            dismissLoadingDialog();
                            ToastUtils.showToast("保存失败，请稍后重试!");
                        }
                    }
                    break;
                case 3:
                    Bundle data1 = msg.getData();
                    token = data1.getString("token");
                    // An empty token ends the chain with a failure toast.
                    if (!TextUtils.isEmpty(token)) {
                        uploadVoiceFiles();
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showToast("保存失败，请稍后重试!");
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * 显示退出的dialog
     *
     * @param type true:退出且跳转 , false:退出
     */
    private void showExitDialog(final boolean type) {

        // The wording depends on whether entries exist; in both branches, confirming with type
        // true also opens the album step before finishing.
        if (workArray != null && workArray.length() > 0) {
            String content = type ? "工作经历未保存，是否直接跳过" : "工作经历未保存，是否直接退出";
            final CommonHintDialog commonHintDialog = new CommonHintDialog(this, content);
            commonHintDialog.show();
            commonHintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    if (type) {
                        CommonUtils.startActivity(BlueResumeCreateWorkActivity.this, UploadAlbumActivity.class,"comeFromThatActivity", BlueResumeCreateWorkActivity.class.getSimpleName());
                    }
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            final CommonHintDialog commonHintDialog = new CommonHintDialog(this, "您尚未创建工作经历，是否直接退出");
            commonHintDialog.show();
            commonHintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    if (type) {
                        CommonUtils.startActivity(BlueResumeCreateWorkActivity.this, UploadAlbumActivity.class,"comeFromThatActivity", BlueResumeCreateWorkActivity.class.getSimpleName());
                    }
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 上传语音文件
     */
    private void uploadVoiceFiles() {
        // The count is set before any upload starts, so each result arriving on uploadHandler
        // counts down from the full number.
        mResultCount = uploadUrls.size();
        for (int i = 0; i < uploadUrls.size(); i++) {
            UploadUtils.uploadFile(uploadUrls.get(i), token, uploadHandler, 1);
        }
    }

    /**
     * 处理uri地址
     */
    private void collectVoiceUrls() {
        for (int i = 0; i < workArray.length(); i++) {
            JSONObject object = workArray.optJSONObject(i);
            boolean isVoice = object.optString("is_voice").equals("1");
            if (isVoice) {
                // Only company_voice's first path and every content_voice path are checked, and
                // only paths under AppPaths.voiceDir, i.e. local recordings, are queued for
                // upload.
                JSONArray array1 = object.optJSONArray("company_voice");

                if (array1.optString(0).contains(AppPaths.voiceDir))
                    uploadUrls.add(array1.optString(0));

                JSONArray array2 = object.optJSONArray("content_voice");
                for (int j = 0; j < array2.length(); j++) {
                    if (array2.optString(j).contains(AppPaths.voiceDir))
                        uploadUrls.add(array2.optString(j));
                }
            }
        }
    }

    /**
     * Url地址处理
     */
    private void encodeVoiceUrls() {
        try {
            for (int i = 0; i < workArray.length(); i++) {
                JSONObject object = workArray.optJSONObject(i);
                boolean isVoice = object.optString("is_voice").equals("1");
                if (isVoice) {
                    JSONArray array1 = new JSONArray();
                    // Rebuilds both voice arrays with remote URLs and writes them back into the
                    // same entry objects in workArray.
                    array1.put(toFullVideoUrl(object.optJSONArray("company_voice").optString(0)));
                    JSONArray array2 = new JSONArray();
                    JSONArray array3 = object.optJSONArray("content_voice");
                    for (int j = 0; j < array3.length(); j++) {
                        array2.put(toFullVideoUrl(array3.optString(j)));
                    }
                    object.put("company_voice", array1);
                    object.put("content_voice", array2);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * A local path under AppPaths.voiceDir keeps only its file name and "##duration" tail after
     * the remote prefix, e.g. ".../name##12" ends in "name##12"; any other path is returned
     * unchanged.
     */
    private String toFullVideoUrl(String url) {
        if (url.contains(AppPaths.voiceDir)) {
            String du = url.substring(url.lastIndexOf("##") + 2, url.length());
            String vs = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("##"));
            return "http://video.example/" + vs + "##" + du;
        }
        return url;
    }

}
