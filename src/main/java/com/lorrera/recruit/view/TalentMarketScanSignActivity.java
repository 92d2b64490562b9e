/*
 * Shows the result of a talent market scan sign-in from a JSON string passed in the intent extra
 * "TalentMarketScanSignActivity". onCreate binds the views first and then fillData, which writes
 * the company, time, booth, payment and counselor details. fillData then lets result_type pick
 * which top and bottom panels are visible. The two counselor rows open the phone dialer with the
 * numbers fillData stored in mobile and callPhone.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONObject;

/**
 * description：人才市场扫码签到
 */
public class TalentMarketScanSignActivity extends BaseActivity {

    private TextView tv_counselor_phone;   // 顾问手机号码
    private TextView tv_counselor_tel;

    private TextView companyName, signTime, placeNumber, scanPayMoney, signTipText;
    private TextView counselorName, standNumber, scanEmptyMsg;

    private RelativeLayout signSuccessTop, scanFailTop, scanEmptyTop, signFailBottom;
    private RelativeLayout rl_counselor_phone; // 顾问手机号码
    /**
     * Both start empty and are filled only by fillData. onClick dials only when the matching one
     * is non-empty.
     */
    private String mobile = "", callPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_talent_market_scan_sign);
        // fillData writes into the fields set by initViews, so this order is required.
        initViews();
        fillData();
    }

    private void initViews() {
        setTitleBar("签到", "", true, false, "#ffffff");

        companyName = (TextView) findView(R.id.tv_company_name);
        signTime = (TextView) findView(R.id.tv_sign_time); // 签到时间

        signTipText = (TextView) findView(R.id.tv_signSuccessBottom); // 提示
        counselorName = (TextView) findView(R.id.tv_counselor_name); // 顾问名称
        tv_counselor_phone = (TextView) findView(R.id.tv_counselor_phone); // 顾问手机
        tv_counselor_tel = (TextView) findView(R.id.tv_counselor_tel); // 顾问电话
        placeNumber = (TextView) findView(R.id.tv_placeNumber); // 展位
        scanPayMoney = (TextView) findView(R.id.tv_scan_pay_money); // 支付
        scanEmptyMsg = (TextView) findView(R.id.tv_scanEmptyMsg);

        signFailBottom = (RelativeLayout) findView(R.id.rl_signFailBottom); // 签到失败底部
        scanFailTop = (RelativeLayout) findView(R.id.rl_scanFailTop); // 签到页失败
        scanEmptyTop = (RelativeLayout) findView(R.id.rl_scanEmptyTop);
        signSuccessTop = (RelativeLayout) findView(R.id.rl_signSuccessTop); // 签到页成功
        rl_counselor_phone = (RelativeLayout) findView(R.id.rl_counselor_phone);

        standNumber = (TextView) findView(R.id.tv_standNumber); // 显示特展场次

        // Both counselor rows send their clicks to onClick, which picks the number by view id.
        findView(R.id.rl_counselor_phone).setOnClickListener(this);
        findView(R.id.rl_counselor_tel).setOnClickListener(this);
    }

    private void fillData() {
        try {
            String info = getIntent().getStringExtra("TalentMarketScanSignActivity");

            // A missing or empty extra closes the screen without showing anything.
            if (!TextUtils.isEmpty(info)) {
                JSONObject json = new JSONObject(info);

                // optString returns "" for a missing key. In that case showErrorMessage matches no
                // code and hides every result panel and the tip.
                String errorMsg = json.optString("result_type");
                companyName.setText(json.optString("company_name"));
                signTime.setText("签到时间:" + json.optString("sign_time"));
                placeNumber.setText("展位:" + json.optString("booth_ids"));

                String code = json.optString("need_pay_money");

                scanPayMoney.setText(code + "元");
                counselorName.setText(json.optString("user_name"));
                tv_counselor_tel.setText("座机 : " + json.optString("tel_phone"));
                mobile = json.optString("mobile");
                tv_counselor_phone.setText("手机 : " + mobile);
                // The mobile row is hidden when no mobile number came back, so it cannot be
                // tapped.
                rl_counselor_phone.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
                scanEmptyMsg.setText(json.optString("sign_msg"));

                // The remaining booth count text is filled, but the view stays hidden.
                standNumber.setVisibility(View.GONE);
                standNumber.setText("您的特展剩余定展次数 " + json.optString("booth_last_count") + " 次");

                showErrorMessage(errorMsg);

                // The tel row displays tel_phone, while tapping it dials the value read here from
                // call_phone.
                callPhone = json.optString("call_phone");

            } else {

                finish();
            }

        } catch (Exception e) {
            // Any JSON parse error finishes the activity. Fields already filled before the error
            // are not shown, because the screen closes.
            finish();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_counselor_phone) {
            if (!TextUtils.isEmpty(mobile)) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed without the user.
                Uri uri = Uri.parse("tel:" + mobile);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        } else if (id == R.id.rl_counselor_tel) {
            if (!TextUtils.isEmpty(callPhone)) {
                Uri uri = Uri.parse("tel:" + callPhone);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        }
    }

    private void showErrorMessage(String errorMsg) {
        // Code "1" shows the success top and rules tip. Code "2" shows the fail top and the
        // payment tip. Code "0" shows the empty top and the fail bottom without a tip. Any other
        // value hides all of them.
        signSuccessTop.setVisibility(errorMsg.equals("1") ? View.VISIBLE : View.GONE);
        scanFailTop.setVisibility(errorMsg.equals("2") ? View.VISIBLE : View.GONE);
        scanEmptyTop.setVisibility(errorMsg.equals("0") ? View.VISIBLE : View.GONE);
        // Only "1" gets the rules text. Every other code gets the payment hint, which is visible
        // only for "2".
        signTipText.setText(errorMsg.equals("1") ?
                "温馨提示:\n 1.请在自己的展位上进行招聘。\n 2.请不要在场内通道,入口拉人发传单" :
                "温馨提示:\n 如果使用手机支付,请提前打开手机客户端,可以提高签到效率");
        signTipText.setVisibility(errorMsg.equals("1") || errorMsg.equals("2") ? View.VISIBLE : View.GONE);
        signFailBottom.setVisibility(errorMsg.equals("0") ? View.VISIBLE : View.GONE);
    }
}
