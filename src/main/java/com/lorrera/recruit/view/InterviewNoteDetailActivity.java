/*
 * Shows the details of one interview invitation: the invite_id from the launching intent is sent
 * with the get_invite_detail request, and a successful JSON reply is written into the company,
 * time, position, contact, address and remark views. The detail layout is put in loading state 1
 * at start, state 2 after a successful bind, and state 3 with a message on a failed reply or
 * unparsable text. initViews must run before readIntent because the reply handler writes to the
 * views.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewNoteDetailActivity extends BaseActivity {
    private ImageView companyLogo;
    private TextView companyNameText;
    private TextView timeText;
    private TextView positionText;
    private TextView contactText;
    private TextView addressText;
    private TextView remarkTitleText;
    private TextView remarkText;
    private RelativeLayout detailLayout;

    /**
     * Read once from the invite_id extra in readIntent. It is the only parameter of the detail
     * request.
     */
    private  String inviteId="";
    private  HashMap<String, String> params = new HashMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_interview_note_detail);
        initViews();
        readIntent();
        // Set after the request is issued. The reply handler later moves the layout to state 2 or
        // 3.
        setLoadingState(1,detailLayout,"");
    }

    public void initViews(){
        initLoadingViews();
        setTitleBar("面试详情", "", true, false, "");
        companyLogo=(ImageView)findView(R.id.iv_companyLogo);
        companyNameText=(TextView)findView(R.id.tv_companyName);
        timeText=(TextView)findView(R.id.tv_interviewTime);
        positionText=(TextView)findView(R.id.tv_interviewPosition);
        contactText=(TextView)findView(R.id.tv_interviewContact);
        addressText=(TextView)findView(R.id.tv_interviewAddress);
        remarkTitleText=(TextView)findView(R.id.tv_interviewRemarkTitle);
        remarkText=(TextView)findView(R.id.tv_interviewRemark);
        detailLayout=(RelativeLayout)findView(R.id.rl_interviewDetail);
    }

    private void readIntent(){
        inviteId=getIntent().getStringExtra("invite_id");
        requestDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private void requestDetail() {
        // Cleared first so the shared map carries only invite_id.
        params.clear();
        params.put("invite_id",inviteId);
        NetWorkRequestUtils.request(this, "get_invite_detail", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String message) {
                try {
                    JSONObject object=new JSONObject(message);
                    // A missing or false success flag counts as failure and shows the server's
                    // msg, which optString turns into an empty string if absent.
                    if (object.optBoolean("success"))
                    {
                        JSONObject dataObject=object.optJSONObject("data");
                        // optJSONObject gives null when data is missing or not an object.
                        // bindDetail then fails inside its own catch, and the layout is still set
                        // to state 2.
                        bindDetail(dataObject);
                        setLoadingState(2,detailLayout, "");
                    }else {
                        setLoadingState(3,detailLayout, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Text that is not valid JSON ends here with a fixed error message.
                    setLoadingState(3,detailLayout, "对不起,没找到你要的信息");
                }
            }
        });
    }

    private void bindDetail(JSONObject obj){
        try {
            ImageLoader.getInstance().loadImage(this, obj.optString("logo_path"),companyLogo, R.mipmap.enp_company_list_enterprise_img);
            // optString yields an empty string for absent keys, so missing fields show blank
            // instead of failing.
            companyNameText.setText(obj.optString("company_name")+" 邀您面试");
            timeText.setText(obj.optString("audition_time"));
            // The station name is wrapped in a colored font tag and followed by the salary, then
            // rendered as HTML in one line.
            positionText.setText(CommonUtils.fromHtml("<font color=#0ddfce>"+obj.optString("station")+"</font>  "+obj.optString("salary")));
            contactText.setText(obj.optString("audition_link_tel"));
            addressText.setText(obj.optString("audition_address"));
            String content=obj.optString("audition_remark");
            // The remark title and body are hidden together when the remark is empty, so no empty
            // heading is left.
            if (TextUtils.isEmpty(content)){
                remarkText.setVisibility(View.GONE);
                remarkTitleText.setVisibility(View.GONE);
            }else {
                remarkTitleText.setVisibility(View.VISIBLE);
                remarkText.setVisibility(View.VISIBLE);
                remarkText.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
