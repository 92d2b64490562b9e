/*
 * Shows one company's detail screen. It reads the intent params and requests
 * "netfair_company_info" with them, then fills the header from the response's data object: name
 * and icons, address, welfare tags, logo and the video-interview queue. It may also open a resume
 * dialog. Below the header, a two-page ViewPager holds a company-info fragment at index 0 and a
 * position-list fragment at index 1. switchTab, the title clicks and onPageSelected keep the pager
 * and both tab titles in step. The same data object goes, as a JSON string, to whichever
 * DataCallback last registered through setDataCallback.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ImageView companyLogo;
    private TextView companyDetailTitle;
    private TextView positionListTitle;
    private ViewPager viewPager;
    private TextView companyNameView;
    private TextView companySize;
    private TextView companyIntroduce;
    private TextView addressAndSize;
    private TextView thirdPartyRecruitment;//第三方招聘
    private CustomTextImageMix companyShortName;
    private AutoLineFeedWidget welfareLayout;
    /**
     * Intent params. They are sent unchanged as the request body on every retry and handed to both
     * pager fragments.
     */
    private HashMap<String, String> params;
    /**
     * Single listener slot: a later setDataCallback replaces the earlier listener.
     */
    private DataCallback dataCallback;
    /**
     * Base text of the position tab. bindCompanyInfo appends the job count to it, so loadParams
     * must set it before the first response arrives.
     */
    private String positionLabel = "";
    public static boolean enabled = true;

    private TextView videoInterviewTitle;
    private TextView videoInterviewWait;
    private ImageView interviewPerson1;
    private ImageView interviewPerson2;
    private ImageView interviewPerson3;
    private RelativeLayout waitVideoInterviewLayout;//视频面试布局
    /**
     * Filled by bindCompanyInfo. Before the first successful response they are null, and the
     * address click passes on whatever they hold.
     */
    private String companyId, companyName, mapX, mapY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview_company_detail);
        // initViews must run before loadParams, because loadParams calls switchTab, which needs
        // the pager and both tab titles already bound.
        initViews();
        loadParams();
        initStatusBar(R.color.color_ffffff);
    }

    private void initViews() {
        TextView tv_titleBarName = (TextView) findView(R.id.tv_titleBarName);
        tv_titleBarName.setText("企业详情");
        initLoadingViews();
        initLoadingFailViews();
        initTitleBar();
        thirdPartyRecruitment = (TextView) findView(R.id.tv_thirdPartyRecruitment);
        companyShortName = (CustomTextImageMix) findView(R.id.tv_companyShortName);
        companyNameView = (TextView) findView(R.id.tv_companyName);
        companySize = (TextView) findView(R.id.tv_companySize);
        companyIntroduce = (TextView) findView(R.id.tv_companyIntroduce);
        addressAndSize = (TextView) findViewAndBindClick(R.id.tv_addressAndSize, true);
        companyDetailTitle = (TextView) findView(R.id.tv_companyDetailTitle);
        positionListTitle = (TextView) findView(R.id.tv_positionListTitle);

        videoInterviewTitle = (TextView) findView(R.id.tv_videoInterviewTitle);
        videoInterviewWait = (TextView) findView(R.id.tv_videoInterviewWait);

        welfareLayout = (AutoLineFeedWidget) findView(R.id.al_welfare);

        companyLogo = (ImageView) findView(R.id.iv_companyLogo);
        interviewPerson1 = (ImageView) findView(R.id.iv_videoInterviewPerson1);
        interviewPerson2 = (ImageView) findView(R.id.iv_videoInterviewPerson2);
        interviewPerson3 = (ImageView) findView(R.id.iv_videoInterviewPerson3);
        waitVideoInterviewLayout = (RelativeLayout) findViewById(R.id.rl_waitVideoInterview);
        findViewAndBindClick(R.id.iv_back, true);
        findViewAndBindClick(R.id.rl_companyDetailTitle, true);
        findViewAndBindClick(R.id.rl_positionListTitle, true);


        viewPager = (ViewPager) findView(R.id.viewpager);
        // Page 0 is the company-info fragment and page 1 the position list; switchTab and
        // onPageSelected both rely on that order.
        DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        //配置公司标签
        welfareLayout.setSpacing(10, 10);
        // bindCompanyInfo hides this again unless the response has is_show_net "1".
        waitVideoInterviewLayout.setVisibility(View.VISIBLE);//视频面试等待
    }

    private void loadParams() {
        params = CommonUtils.getIntentParams(this);
        //1 显示职位列表tab页， 否则显示企业信息tab页
        boolean showPosition = CommonUtils.getMapValue(params, "showWhichPage").equals("1");
        // from_school "1" picks the campus label and any other value the regular one; the job
        // count is added only after the response.
        positionLabel = CommonUtils.getMapValue(params, "from_school").equals("1") ? "校招职位" : "在招职位";
        positionListTitle.setText(positionLabel);

        // The tab is chosen before the request, so the requested page is shown without waiting for
        // the response.
        switchTab(showPosition);
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_companyDetailTitle:
                switchTab(false);
                break;
            case R.id.rl_positionListTitle:
                switchTab(true);
                break;
            // Opens the navigation screen with the coordinates from the last response, the address
            // text as currently shown and the company name, with the navigation flag set to "1".
            case R.id.tv_addressAndSize:
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("map_x", mapY);
                m.put("map_y", mapX);
                m.put("address", addressAndSize.getText().toString());
                m.put("company_name", companyName);
                m.put(BaiDuNavigationActivity.EXTRA_NAVIGATION_FLAG, "1");
                CommonUtils.startActivity(VideoInterviewCompanyDetailActivity.this, BaiDuNavigationActivity.class, m);
                break;
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retries with the same params. requestData first puts the loading state back to 1.
        requestData();
    }

    private void requestData() {
        // State 1 is set before the request. A successful bind sets 2, and a failure passes 3 with
        // a message.
        showLoadingStateOnly(1);
        NetWorkRequest.request(this, "netfair_company_info", params, new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject data = new JSONObject(s);
                    // Only a true success flag leads to binding. Otherwise the server's msg is
                    // shown; getString throws JSONException when msg is absent, which lands in the
                    // catch with the fixed not-found text.
                    if (data.optBoolean("success")) {
                        JSONObject jsonObject = data.optJSONObject("data");
                        // The header is bound first. The data object is then passed on as a
                        // string, so the registered fragment parses its own copy.
                        VideoInterviewCompanyDetailActivity.this.bindCompanyInfo(jsonObject);
                        // Skipped when no fragment has registered yet, in which case this
                        // response's data is not delivered to one.
                        if (VideoInterviewCompanyDetailActivity.this.dataCallback != null) {
                            VideoInterviewCompanyDetailActivity.this.dataCallback.onDataLoaded(jsonObject.toString());
                        }
                        showLoadingStateOnly(2);
                    } else {
                        showLoadingState(3, data.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or msg is missing on failure.
                    showLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Called by the company-info fragment each time its view is created.
     */
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Reads every field with optString, so a missing key yields an empty string and only the
     * matching view ends up blank.
     */
    private void bindCompanyInfo(JSONObject jsonObject) {
        companyId = jsonObject.optString("company_id");
        companyName = jsonObject.optString("company_name");
        String shortName = jsonObject.optString("company_shortname");
        List<Integer> imageResourceList = new ArrayList<>();
        String isFamous = jsonObject.optString("is_famous");//是否知名企业
        String recruitType = jsonObject.optString("recruit_type");
        companySize.setText(jsonObject.optString("size_id_name"));
        String bright = jsonObject.optString("company_bright_spot");//企业亮点
        // Hidden when the bright spot is empty; otherwise it is shown wrapped in double quotes, so
        // Fast growth becomes "Fast growth".
        companyIntroduce.setVisibility(TextUtils.isEmpty(bright) ? View.GONE : View.VISIBLE);
        companyIntroduce.setText("" + "\"" + bright + "\"" + "");

        // At most one icon is chosen. recruit_type "3" gives none, whatever is_famous says. Any
        // type other than "3" or "4" maps is_famous "1", "2" and "3" to one icon each; for
        // example, type "2" with is_famous "3" yields only the star icon.
        if ("4".equals(recruitType)) {
            imageResourceList.add(R.mipmap.enterprise_generation_icon);//判断是否是代招企业
        } else if (!"3".equals(recruitType)) {
            if ("1".equals(isFamous)) {
                imageResourceList.add(R.mipmap.home_excellent_img);
            } else if ("2".equals(isFamous)) {
                imageResourceList.add(R.mipmap.enterprise_famous_icon);
            } else if ("3".equals(isFamous)) {
                imageResourceList.add(R.mipmap.enterprise_star_icon);
            }
        }

        companyNameView.setText(companyName);
        // The short name falls back to the full company name when empty, and is drawn together
        // with the chosen icon list.
        companyShortName.updateContent(imageResourceList, TextUtils.isEmpty(shortName) ? companyName : shortName);
        String map_x = jsonObject.optString("map_x");
        String map_y = jsonObject.optString("map_y");
        mapX = map_x;
        mapY = map_y;
        addressAndSize.setText(jsonObject.optString("address"));
        // For example, label 在招职位 with job_count 12 gives 在招职位(12).
        positionListTitle.setText(positionLabel + "(" + jsonObject.optString("job_count") + ")");
        showWelfareTags(jsonObject.optString("reward"));//福利待遇
        ImageLoader.getInstance().loadImage(VideoInterviewCompanyDetailActivity.this, jsonObject.optString("company_logo_path"), companyLogo, R.mipmap.company_default_img);

        // Only recruit_type "-1" shows the line naming hr_company_name in a coloured font; every
        // other type hides it.
        if (recruitType.equals("-1")) {//第三方招聘
            thirdPartyRecruitment.setText(CommonUtils.fromHtml("(由<font color=#4e74d9>" + jsonObject.optString("hr_company_name") + "</font>代为招聘)"));
            thirdPartyRecruitment.setVisibility(View.VISIBLE);
        } else {
            thirdPartyRecruitment.setVisibility(View.GONE);
        }

        String is_show_net = jsonObject.optString("is_show_net");//是否显示等待布局
        if (is_show_net.equals("1")) {//显示
            waitVideoInterviewLayout.setVisibility(View.VISIBLE);
            videoInterviewTitle.setText(jsonObject.optString("net_detail_word"));//说明语
            // For example, waiting_num 5 gives 共5人在线排队等候面试中.
            videoInterviewWait.setText("共" + jsonObject.optString("waiting_num") + "人在线排队等候面试中");

            //头像
            JSONArray waiting_avatars = jsonObject.optJSONArray("waiting_avatars");
            // All three avatars are hidden first, so a reload with fewer entries does not leave
            // earlier ones showing.
            interviewPerson1.setVisibility(View.INVISIBLE);
            interviewPerson2.setVisibility(View.INVISIBLE);
            interviewPerson3.setVisibility(View.INVISIBLE);

            if (waiting_avatars != null && waiting_avatars.length() > 0) {
                // Only indices 0 to 2 fill a view. Further entries are read but not shown, and a
                // list of one shows just the first avatar.
                for (int i = 0; i < waiting_avatars.length(); i++) {//最多三个头像
                    String str = waiting_avatars.optString(i);
                    if (i == 0) {
                        interviewPerson1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadImage(VideoInterviewCompanyDetailActivity.this, str, interviewPerson1, R.mipmap.details_icon_head);
                    } else if (i == 1) {
                        interviewPerson2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadImage(VideoInterviewCompanyDetailActivity.this, str, interviewPerson2, R.mipmap.details_icon_head);
                    } else if (i == 2) {
                        interviewPerson3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadImage(VideoInterviewCompanyDetailActivity.this, str, interviewPerson3, R.mipmap.details_icon_head);
                    }
                }
            }
        } else {
            waitVideoInterviewLayout.setVisibility(View.GONE);
        }

        //校招简历弹框
        String school_net_tip_type = jsonObject.optString("school_net_tip_type"); //1创建简历 2完善简历
        String school_net_tip_msg = jsonObject.optString("school_net_tip_msg");
        // Type "1" offers creating a resume and "2" editing one; any other value, including empty,
        // shows nothing. The dialog appears on every successful load, retries included.
        if (!TextUtils.isEmpty(school_net_tip_type) && school_net_tip_type.equals("1")) {
            showSchoolTip(true, school_net_tip_msg);
        } else if (!TextUtils.isEmpty(school_net_tip_type) && school_net_tip_type.equals("2")) {
            showSchoolTip(false, school_net_tip_msg);
        }
    }

    /**
     * Turns a comma-separated reward string into tag views. Empty input hides the layout, and so
     * does a string of only commas such as ",,", because split drops the trailing empty parts and
     * returns zero elements.
     */
    private void showWelfareTags(String label) {
        if (TextUtils.isEmpty(label)) {
            welfareLayout.setVisibility(View.GONE);
            return;
        }
        String[] labels = label.split(",");
        if (labels == null || labels.length == 0) {
            welfareLayout.setVisibility(View.GONE);
            return;
        }
        welfareLayout.setVisibility(View.VISIBLE);
        // Old tags are removed first, so a reload does not duplicate them.
        welfareLayout.removeAllViews();
        welfareLayout.setSpacing(10, 10);

        for (String s : labels) {
            // One tag view per label, e.g. "Meals,Bonus" gives two tags in the same grey text
            // colour.
            View tagView = LayoutInflater.from(VideoInterviewCompanyDetailActivity.this).inflate(R.layout.item_search_company_label, null);
            TextView tv_label = (TextView) tagView.findViewById(R.id.tv_companyLabel);
            tv_label.setTextColor(ContextCompat.getColor(VideoInterviewCompanyDetailActivity.this, R.color.color_8b96ab));
            tv_label.setText(s);
            welfareLayout.addView(tagView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than 0 counts as the position tab. Setting the page that is already
        // current does not fire this callback again, so this method and switchTab do not loop.
        switchTab(position != 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * Drives the pager and both titles. The active title gets base_color and the location icon on
     * its start side; the other gets color_222222 and no icon.
     */
    private void switchTab(boolean showPosition) {
        viewPager.setCurrentItem(showPosition ? 1 : 0);

        positionListTitle.setTextColor(ContextCompat.getColor(this, showPosition ? R.color.base_color : R.color.color_222222));
        companyDetailTitle.setTextColor(ContextCompat.getColor(this, !showPosition ? R.color.base_color : R.color.color_222222));

        positionListTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(showPosition ? R.mipmap.enterprise_location_icon : 0, 0, 0, 0);
        companyDetailTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(showPosition ? 0 : R.mipmap.enterprise_location_icon, 0, 0, 0);
    }

    @Override
    public void showLoadingStateOnly(int type) {
        super.showLoadingStateOnly(type);
    }

    /**
     * The left button reads 去创建 or 去完善 depending on isCreate. Confirming opens
     * ResumeBaseInfoActivity when creating and ResumeEditActivity otherwise; cancel triggers no
     * action here.
     */
    private void showSchoolTip(final boolean isCreate, String tip) {
        String leftBtn = isCreate ? "去创建" : "去完善";
        final CommonHintDialog commonHintDialog = new CommonHintDialog(this, tip, leftBtn, "取消");
        commonHintDialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                if (isCreate) {
                    CommonUtils.startActivity(VideoInterviewCompanyDetailActivity.this, ResumeBaseInfoActivity.class);
                } else {
                    CommonUtils.startActivity(VideoInterviewCompanyDetailActivity.this, ResumeEditActivity.class);
                }
            }

            @Override
            public void onCancel() {
                //取消

            }
        });
        commonHintDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each getItem call builds a new fragment from the activity's params map, so both pages
     * receive the same map.
     */
    class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return VideoInterviewCompanyDetailFragment.newInstance(params);
            } else {
                return VideoInterviewCompanyDetailPositionListFragment.newInstance(params);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Receives the data object of each successful company-info response as a JSON string.
     */
    public interface DataCallback {
        void onDataLoaded(String result);
    }
}
