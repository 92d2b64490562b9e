/*
 * Gives page JavaScript a set of @JavascriptInterface methods that act on the static
 * X5WebView.instance activity. They close it, share, dial, pick photos, or start app screens with
 * string extras through CommonUtils.startActivity. Because WebView calls these methods off the UI
 * thread, the ones that show dialogs or the picker post that work with runOnUiThread. Overloads
 * differ only in argument count, which is how script calls with more arguments reach the variants
 * that pass extra values. Every method assumes X5WebView.instance is set; goMessageCenter also
 * needs MainActivity.sInstance.
 */
package com.app.lorrera.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.app.lorrera.activity.BaiDuNavigationActivity;
import com.app.lorrera.activity.BlueCreateAndEditResumeActivity;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.FeedBackActivity;
import com.app.lorrera.activity.JobAndCompanyReportActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.VideoInterviewCompanyDetailActivity;
import com.app.lorrera.activity.VideoInterviewPositionDetailActivity;
import com.app.lorrera.activity.VideoInterviewResultListActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.widget.ShareDialog;

import java.util.HashMap;

public class WebJsBridge {


    /**
     * 返回
     */

    @JavascriptInterface
    public void commonReturn() {
        // Closes the web page activity and returns to the previous screen.
        X5WebView.instance.finish();
    }


    /**
     * 选择相册或者相片
     */
    @JavascriptInterface
    public void uploadPictures(final String type) {
        // An empty type is ignored. Otherwise the type is parsed to an int and stored in the
        // static X5WebView.pickType before the picker opens.
        if (!TextUtils.isEmpty(type)) {
            X5WebView.pickType = Integer.valueOf(type);
            // The picker is a dialog, so it must be shown on the UI thread.
            X5WebView.instance.runOnUiThread(() -> PhotoPicker.getInstance().showPicker(X5WebView.instance));
        }

    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share(String imgurl, String title, String url) {
        // ShareDialog takes title, image url, content and url in that order, unlike this method's
        // parameters; this overload passes empty content.
        X5WebView.instance.runOnUiThread(() -> new ShareDialog(X5WebView.instance, title, imgurl, "", url).show());
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share(String imgurl, String content, String title, String url) {
        // Same as the three-argument share, with the content text filled in.
        X5WebView.instance.runOnUiThread(() -> new ShareDialog(X5WebView.instance, title, imgurl, content, url).show());
    }

    /**
     * 显示分享按钮
     */
    @JavascriptInterface
    public void isShowShareButton(boolean isShow, String title, String content, String url, String imgurl) {
        // Hands the values to setShareInfo without moving to the UI thread.
        X5WebView.instance.setShareInfo(isShow, title, content, url, imgurl);
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callPhone(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; an
        // empty number is ignored.
        if (!TextUtils.isEmpty(tel)) {
            Uri telUrl = Uri.parse("tel:" + tel);
            Intent intent = new Intent(Intent.ACTION_DIAL, telUrl);
            X5WebView.instance.startActivity(intent);
        }
    }

    /**
     * 职位详情
     */

    @JavascriptInterface
    public void goJobDetailActivity(String jobFlag, String companyFlag) {
        // The two-argument form passes an empty tj.
        JobDetailSlideActivity.startWithSpread(X5WebView.instance, "", jobFlag, "", "", companyFlag, 0);
    }

    /**
     * 职位详情
     */

    @JavascriptInterface
    public void goJobDetailActivity(String jobFlag, String companyFlag, String tj) {
        JobDetailSlideActivity.startWithSpread(X5WebView.instance, "", jobFlag, "", tj, companyFlag, 0);
    }

    /**
     * 职位详情
     */

    @JavascriptInterface
    public void goJobDetailActivity(String jobFlag, String companyFlag, String tj, String from) {
        // The four-argument form also passes from, through startWithExtras instead of
        // startWithSpread.
        JobDetailSlideActivity.startWithExtras(X5WebView.instance, "", jobFlag, "", tj, companyFlag, from, 0);
    }

    /**
     * 视频面试职位详情
     */

    @JavascriptInterface
    public void goVideoInterviewJobDetailActivity(String post_render_flag, String sid) {
        HashMap<String, String> params = new HashMap<>();
        // Note the extra key: post_render_flag is sent as "netfair_job_flag".
        params.put("netfair_job_flag", post_render_flag);
        params.put("sid", sid);
        CommonUtils.startActivity(X5WebView.instance, VideoInterviewPositionDetailActivity.class, params);
    }

    /**
     * 视频面试公司详情
     */

    @JavascriptInterface
    public void goVideoInterviewCompanyDetailActivity(String companyFlag, String sid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", companyFlag);
        params.put("sid", sid);
        CommonUtils.startActivity(X5WebView.instance, VideoInterviewCompanyDetailActivity.class, params);

    }

    @JavascriptInterface
    public void goVideoInterviewResultList() {
        // Opens the screen with no extras.
        CommonUtils.startActivity(X5WebView.instance, VideoInterviewResultListActivity.class);
    }


    @JavascriptInterface
    public void goMessageCenter(){
        // Closes the web page before switching MainActivity.sInstance to tab index 3.
        X5WebView.instance.finish();
        MainActivity.sInstance.switchTab(3);
    }


    @JavascriptInterface
    public void goFeedBackActivity() {
        // Opens the screen with no extras.
        CommonUtils.startActivity(X5WebView.instance, FeedBackActivity.class);
    }

    @JavascriptInterface
    public void goCompanyDetailActivity(String company_flag, String showWhichPage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", company_flag);
        // showWhichPage is passed unchanged to CompanyDetailActivity.
        params.put("showWhichPage", showWhichPage);
        CommonUtils.startActivity(X5WebView.instance, CompanyDetailActivity.class, params);
    }

    @JavascriptInterface
    public void goCompanyDetailActivity(String company_flag, String showWhichPage, String fromSchool) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", company_flag);
        params.put("showWhichPage", showWhichPage);
        // Only this overload sends the "from_school" extra.
        params.put("from_school", fromSchool);
        CommonUtils.startActivity(X5WebView.instance, CompanyDetailActivity.class, params);
    }

    /**
     * 下载app
     */
    @JavascriptInterface
    public void downLoadAPP(String url) {
        // The url is passed to CommonUtils.openUrl unchecked.
        CommonUtils.openUrl(url, X5WebView.instance);
    }

    /**
     * 举报职位和公司
     */

    @JavascriptInterface
    public void jobAndCompanyReport(String company_id, String company_name, String job_name, String job_flag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", company_id);
        params.put("company_name", company_name);
        params.put("job_name", job_name);
        // The four values reach the report screen as extras under the same names.
        params.put("job_flag", job_flag);
        CommonUtils.startActivity(X5WebView.instance, JobAndCompanyReportActivity.class, params);
    }

    /**
     * 公司地址和公司所在地图位置
     */

    @JavascriptInterface
    public void jobAndCompanyMap(String companyName, String companyAddress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("address", companyAddress);
        params.put("company_name", companyName);
        // The navigation flag is always "1" when the screen is opened from the page.
        params.put(BaiDuNavigationActivity.EXTRA_NAVIGATION_FLAG, "1");
        CommonUtils.startActivity(X5WebView.instance, BaiDuNavigationActivity.class, params);
    }


    /**
     * 完善简历
     */
    @JavascriptInterface
    public void perfectResume() {
        // UserPrefs.getChange() chooses which resume editor opens.
        CommonUtils.startActivity(X5WebView.instance, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeEditActivity.class);

    }

    /**
     * 去下载蓝领app
     */
    @JavascriptInterface
    public void downloadBuleApp(String url) {
        // Same handling as downLoadAPP.
        CommonUtils.openUrl(url, X5WebView.instance);
    }


    /**
     * 跳转客服IM
     */

    @JavascriptInterface
    public void gainLorreRaServiceIM(String im_targetUserId, String im_targetUserName, String im_targetUserHead) {
        HashMap<String, String> params = new HashMap<>();
        // The chat target's id, name and avatar are passed to ChatActivity under these keys.
        params.put("im_targetUserId", im_targetUserId);
        params.put("im_targetUserName", im_targetUserName);
        params.put("im_targetUserHead", im_targetUserHead);
        CommonUtils.startActivity(X5WebView.instance, ChatActivity.class, params);
    }


}
