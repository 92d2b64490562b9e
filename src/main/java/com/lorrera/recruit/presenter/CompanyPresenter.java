/*
 * Loads the signed-in company's profile, header data and ad banners from the get_company_resource
 * request, then writes them to UserPrefs and to a CompanyView. attachView must run first. It
 * stores the activity and view, and it builds a RefreshJobPresenter through ModelFactory, which
 * bindInterviewButton later asks whether the interview entry should appear. loadCompanyResource
 * does nothing until UserPrefs holds an account id. Its callback always stores the person fields
 * but stores company fields only for a bound company account, then fills the header and, when ads
 * exist, the ad view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.contract.CompanyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理企业个人信息业务逻辑
 */
public class CompanyPresenter {
    private Activity activity;
    private CompanyView companyView;
    /**
     * Created in attachView, and bindInterviewButton calls it directly, so attachView must come
     * before any interview binding.
     */
    private RefreshJobPresenter adLoader;

    public void attachView(Activity activity, CompanyView companyView, RefreshJobPresenter.RefreshView refreshView) {
        this.activity = activity;
        this.companyView = companyView;
        adLoader = ModelFactory.getInstance().createRefreshJobPresenter();
        // The refresh view goes straight to the helper presenter; in this class only its
        // checkRefresh callback is used.
        adLoader.attach(activity, refreshView);
    }

    /**
     * 获取个人信息,企业头像广告列表
     */
    public void loadCompanyResource() {
        // No account id means no signed-in user, so no request is sent and the view keeps what it
        // already shows.
        if (TextUtils.isEmpty(UserPrefs.getAccountId())) return;
        NetWorkRequestUtils.request(activity, "get_company_resource", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    // A response with success false is ignored. A missing data object ends in the
                    // catch below, so nothing is stored or shown.
                    if (root.optBoolean("success")) {
                        JSONObject data = root.optJSONObject("data");
                        // Bound only when the field is exactly the string "1"; "0", empty or
                        // absent all read as unbound.
                        boolean is_related_company = data.optString("is_related_company").equals("1");
                        data.optJSONArray("fair_service_list");
                        String person_photo = data.optString("person_photo");
                        String person_name = data.optString("person_name");
                        // A missing count reads as 0, which gives false here.
                        boolean has_company_photo = data.optInt("company_photo_count") > 0;//是否有企业风采照片

                        UserPrefs.setPersonPhoto(person_photo);
                        UserPrefs.setPersonName(person_name);
                        UserPrefs.setBindAccount(is_related_company);

                        if (companyView != null) companyView.showCompanyResource(data);

                        String company_name = data.optString("company_name");
                        String company_shortname = data.optString("company_shortname");
                        String logo_path = data.optString("logo_path");
                        String is_audit = data.optString("is_audit");
                        String account_user_name = data.optString("account_user_name");//联系人姓名
                        String account_name = data.optString("account_name");
                        String account_photo = data.optString("account_photo");//联系人头像
                        String has_pub_job_num = data.optString("has_pub_job_num");//发布职位数量

                        //完成度
                        int percent = data.optInt("company_percent");
                        // Any non-zero count, negative values included, flags new interview
                        // messages; a missing field reads as 0.
                        boolean has_new_interview = data.optInt("new_interview_msg_num") != 0;
                        // Company fields are written only for a bound account, so an unbound user
                        // keeps whatever company values were stored before.
                        if (is_related_company) {
                            // Example: has_pub_job_num "3" stores true, while "0" or an empty
                            // string stores false.
                            UserPrefs.setReleasePosition(!TextUtils.isEmpty(has_pub_job_num) && !has_pub_job_num.equals("0"));
                            UserPrefs.setCompanyShortName(company_shortname);
                            UserPrefs.setCompanyName(company_name);
                            UserPrefs.setCompanyLogoPath(logo_path);
                            UserPrefs.setAccountUserName(account_user_name);
                            UserPrefs.setAccountPhoto(account_photo);
                        }
                        //设置头部个人信息,企业单位名称,简介,审核状态
                        companyView.showCompanyHeader(is_audit, has_new_interview, account_name, account_photo, company_name, percent, is_related_company, has_company_photo);
                        // Pictures and links are gathered into two parallel lists, so index i in
                        // both belongs to the same ad. An absent or empty ad_list leaves the ad
                        // view untouched.
                        JSONArray adList = data.optJSONArray("ad_list");
                        if (adList != null && adList.length() > 0) {
                            List<String> urlList = new ArrayList<String>();
                            List<String> linkList = new ArrayList<String>();
                            for (int i = 0, len = adList.length(); i < len; i++) {
                                JSONObject object = adList.optJSONObject(i);
                                urlList.add(object.optString("picture"));
                                linkList.add(object.optString("link"));
                            }
                            companyView.showAds(urlList, linkList);
                        }
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 绑定企中心面试入口
     */
    public void bindInterviewButton(String tag, View interviewView) {
        // The tag is handed to the refresh helper, which answers through the callback with a type
        // string.
        adLoader.checkRefresh(tag, new RefreshJobPresenter.RefreshCallback() {
            @Override
            public void onRefreshType(String type) {
                // The global flag and the view change only when a view was passed in. The view
                // must be a TextView, or the cast below throws ClassCastException.
                if (interviewView != null) {
                    // Type "1" turns the interview feature on, both in AppConfig and on screen.
                    // Any other type clears the label and hides the view with GONE, so it takes no
                    // layout space.
                    AppConfig.interviewEnabled = type.equals("1");
                    ((TextView) interviewView).setText("1".equals(type) ? "面试" : "");
                    interviewView.setVisibility("1".equals(type) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
