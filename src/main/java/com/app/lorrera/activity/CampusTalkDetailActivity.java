/*
 * Shows the details of one campus talk, identified by the "sid" intent parameter. From here the
 * user can add a reminder, share, open the company page or add the talk to the device calendar.
 * setup reads the intent, shows a provisional title and calls loadDetail; its callback fills every
 * view and stores the share fields and company flag that the click handlers read later. The detail
 * and reminder requests share one params map, so each clears it first. For the calendar, the
 * button adds the event when permission is held; otherwise it asks for permission, and
 * onPermissionResult refreshes the button.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CalendarHelper;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DrawableFactory;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.ShareDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusTalkDetailActivity extends BaseActivity implements PermissionHelper.PermissionCallback {

    private ImageView logoImage;
    private TextView reminderText, titleText, companyNameText, schoolNameText, addressText, timeText, natureText, sizeText;
    private TextView contentText, companyInfoText, addCalendarText;
    private CustomTextImageMix companyNameMix;
    private RelativeLayout noticeLayout, calendarLayout;
    private ScrollView scrollView;
    private LinearLayout addNoticeLayout;
    /**
     * Filled by loadDetail and null until a detail reply succeeds; the share dialog and company
     * page use whatever is held at click time.
     */
    private String shareUrl, shareImg, shareTitle, shareContent, companyFlag;
    /**
     * Talk id from the intent, sent as "sid" by both the detail and the reminder request.
     */
    private String schoolId = "";
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Set from the reply's hide_remind flag; when true, the reminder block is hidden.
     */
    private boolean hideRemind = false;
    private CalendarHelper calendarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_talk_detail);
        init();
        setup();
    }

    public void init() {
        initLoadingViews();
        initLoadingFailViews();
        reminderText = (TextView) findView(R.id.tv_notice);
        titleText = (TextView) findView(R.id.tv_titleName);
        companyNameText = (TextView) findView(R.id.tv_companyName);
        schoolNameText = (TextView) findView(R.id.tv_schoolName);
        addressText = (TextView) findView(R.id.tv_addressAndSize);
        timeText = (TextView) findView(R.id.tv_time);
        companyNameMix = (CustomTextImageMix) findView(R.id.customTextImageMix_companyName);
        natureText = (TextView) findView(R.id.tv_companyNature);
        sizeText = (TextView) findView(R.id.tv_companySize);
        contentText = (TextView) findView(R.id.tv_campusTalkContent);
        companyInfoText = (TextView) findView(R.id.tv_companyInfo);
        addCalendarText = (TextView) findView(R.id.tv_addCalendarAction);
        calendarLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_addCalendarAction, true);
        logoImage = (ImageView) findView(R.id.iv_companyLogo);
        scrollView = (ScrollView) findView(R.id.scrollview);
        noticeLayout = (RelativeLayout) findViewAndBindClick(R.id.rl_notice, true);
        findViewAndBindClick(R.id.rl_companyDetailInfo, true);
        findViewAndBindClick(R.id.iv_campusTalkShare, true);
        addNoticeLayout = (LinearLayout) findView(R.id.ll_addNotice);
        findViewAndBindClick(R.id.iv_back, true);
    }

    private void setup(){
        HashMap<String, String> hashMap = CommonUtils.getIntentParams(this);
        schoolId = CommonUtils.getMapValue(hashMap, "sid");
        // The intent's title shows while loading, and loadDetail replaces it with the server's
        // title.
        titleText.setText(CommonUtils.getMapValue(hashMap, "title"));
        // Created before loadDetail starts, because its callback hands the calendar data to this
        // helper.
        calendarHelper = new CalendarHelper(this);

        showLoadingStateOnly(1);
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_notice:
                addReminder();
                break;
            case R.id.iv_campusTalkShare:
                // Uses the share fields from the last successful detail load.
                new ShareDialog(this, shareTitle, shareImg, shareContent, shareUrl).show();
                break;
            case R.id.rl_companyDetailInfo:
                HashMap<String, String> mHashMap = new HashMap<>();
                // The company page gets the flag from the detail reply and the fixed values 0 and
                // 1 as strings.
                mHashMap.put("company_flag", companyFlag);
                mHashMap.put("showWhichPage", 0 + "");
                mHashMap.put("from_school", 1 + "");
                CommonUtils.startActivity(this, CompanyDetailActivity.class, mHashMap);
                break;
            case R.id.rl_addCalendarAction:
                if(AndPermission.hasPermission(this, Permission.CALENDAR)){
                    // Permission is already granted here, so the event is added straight away.
                    calendarHelper.addEvent();
                }else{
                    // no calendar permission yet: ask for it, the result arrives in onPermissionResult
                    PermissionHelper.getInstance().requestPermission(this, 2311);
                    PermissionHelper.getInstance().setCallback(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the calendar settings request code, whatever its resultCode, marks the
        // talk as added and disables the calendar row.
        if(requestCode == ApiUrlBuilder.calendarSettingsRequestCode){
            addCalendarText.setText("已添加到日历");
            calendarLayout.setEnabled(false);
            calendarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_06d2c1));
        }
    }

    private void loadDetail(){
        // params is shared with addReminder, so it is emptied before the single sid key is set.
        params.clear();
        params.put("sid", schoolId);

        NetWorkRequest.request(this, "get_school_xuanjiangdetail", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    if(object.optBoolean("success")){
                        JSONObject data = object.optJSONObject("data");
                        // Kept for the company detail click.
                        companyFlag = data.optString("company_flag");
                        String title = data.optString("title");
                        String time = data.optString("start_time");
                        String address = data.optString("address");
                        String convergeAddress = data.optString("company_bright_spot");

                        // Both the company name and the page title show the reply's title.
                        companyNameText.setText(title);
                        titleText.setText(title);
                        schoolNameText.setText(data.optString("school_name"));
                        addressText.setText(address);
                        timeText.setText(time);
                        // Time, address and the company_bright_spot text each collapse when empty,
                        // so no blank row remains.
                        timeText.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
                        addressText.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
                        contentText.setText(data.optString("content"));
                        companyInfoText.setText(data.optString("company_info"));
                        natureText.setText(convergeAddress);
                        natureText.setVisibility(TextUtils.isEmpty(convergeAddress) ? View.GONE : View.VISIBLE);
                        sizeText.setText(data.optString("size_property_calling"));

                        shareUrl = data.optString("share_url");
                        shareImg = data.optString("share_img");
                        shareTitle = data.optString("share_tile");
                        shareContent = data.optString("share_content");

                        ImageLoader.getInstance().loadImage(CampusTalkDetailActivity.this, data.optString("logo_path"), logoImage, R.mipmap.company_default_img);

                        // Builds the badges for the name: is_famous "2" and "3" each add a
                        // different icon and other values add none, while is_audit "1" adds one
                        // more. Example: is_famous "3" with is_audit "1" gives two icons, the star
                        // first.
                        String isFamous = data.optString("is_famous");
                        List<Integer> imageIdList = new ArrayList<>();
                        if (isFamous.equals("2")) {
                            imageIdList.add(R.mipmap.mingqiyuanx1);
                        } else if (isFamous.equals("3")) {
                            imageIdList.add(R.mipmap.enterprise_star_icon);
                        }

                        if (data.optString("is_audit").equals("1")) {
                            imageIdList.add(R.mipmap.yirenzhengx1);
                        }

                        companyNameMix.updateContent(imageIdList, title);
                        // has_remind "1" shows the added text and disables the reminder row so it
                        // cannot be sent again; otherwise the row stays clickable.
                        boolean hasRemind = data.optString("has_remind").equals("1");
                        hideRemind = data.optString("hide_remind").equals("1");
                        addNoticeLayout.setVisibility(hideRemind ? View.GONE : View.VISIBLE);
                        if(hasRemind){
                            reminderText.setText("已添加提醒");
                            noticeLayout.setEnabled(false);
                        }else{
                            reminderText.setText("添加短信提醒");
                            noticeLayout.setEnabled(true);
                        }
                        // A missing calendar object leaves the calendar row as it is, since
                        // showCalendar ignores null.
                        JSONObject calendarObject = data.optJSONObject("calendar");
                        showCalendar(calendarObject);

                        // State 2 makes the scroll view and reminder row visible through the
                        // showLoadingState override.
                        showLoadingStateOnly(2);
                    }else{
                        // getString throws if msg is missing, which sends control to the catch,
                        // where the error is only logged.
                        showLoadingState(3, object.getString("msg"));
                    }
                }catch (JSONException e){
                    // A parse error is only logged, and no loading state is changed here.
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        loadDetail();
    }

    @Override
    public void showLoadingState(int page, String msg) {
        super.showLoadingState(page, msg);
        // Content and the reminder row appear only in state 2; any other state hides both.
        scrollView.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
        noticeLayout.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
    }

    private void addReminder(){
        // The dialog is dismissed in finally, so it closes after success, server failure and parse
        // errors alike.
        showLoadingDialog("添加中...");
        params.clear();
        params.put("sid", schoolId);

        NetWorkRequest.request(this, "xuanjiang_remind", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    if(object.optBoolean("success")){
                        new CommonHintDialog(CampusTalkDetailActivity.this, "添加提醒成功！星途会在宣讲会开始前一天向你发送短信", true).show();
                        // On success the row is recoloured, relabelled and disabled without
                        // reloading the detail.
                        noticeLayout.setBackground(DrawableFactory.createSolidDrawable(R.color.color_3c9ff2, 2));
                        reminderText.setText("已添加提醒");
                        noticeLayout.setEnabled(false);
                    }else{
                        ToastUtils.showToast(object.optString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void showCalendar(JSONObject calendarObject){
        if(calendarObject != null) {
            // A parsed time of 0 is handled like a past time and hides the row. Example: with a
            // start of 10:00, viewing at 09:00 shows the row, and viewing at exactly 10:00 hides
            // it, because the check is >=.
            long startTimeCal = CommonUtils.parseTime("yyyy-MM-dd HH:mm:ss", calendarObject.optString("start_time"));
            // the calendar entry is offered only for talks that have not started yet
            calendarLayout.setVisibility(startTimeCal == 0 || System.currentTimeMillis() >= startTimeCal ? View.GONE : View.VISIBLE);
            // The helper gets the calendar data and this activity even when the row is hidden.
            calendarHelper.parseEventAndRequest(calendarObject, this);
        }
    }

    @Override
    public void onPermissionResult(Object object, List<String> permissions, boolean isGranted) {
        // Checks the permission again from the context derived from the callback object, instead
        // of using isGranted.
        boolean hasPermission = AndPermission.hasPermission(CommonUtils.getContext(object), Permission.CALENDAR);
        if(hasPermission){
            // An existing event marks the row selected and disables it, so the talk cannot be
            // added twice; without permission, nothing changes.
            boolean isEventExist = calendarHelper.hasEvent();
            addCalendarText.setText(isEventExist ? "已添加到日历" : "添加到日历");
            calendarLayout.setSelected(isEventExist);
            calendarLayout.setEnabled(!isEventExist);
        }
    }
}
