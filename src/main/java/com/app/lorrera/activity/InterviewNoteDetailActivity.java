/*
 * Loads one interview invitation from "get_invite_detail" using the "invite_id" extra and fills
 * the company, time, position, contact, address and remark views. The request runs once from
 * onCreate and again on each retry, always after loading state 1 is set. Success binds the data
 * and moves to state 2; a refusal or a reply that can't be parsed moves to state 3. The
 * showLoadingState override keeps the detail layout hidden in every state but 2.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试详情: one interview invitation, loaded by the "invite_id" extra.
 */
public class InterviewNoteDetailActivity extends BaseActivity {
    private LinearLayout detailLayout;
    /**
     * onCreate overwrites this with the extra, so it is null when the intent has no "invite_id".
     */
    private String inviteId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_note_detail);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("面试详情");
        detailLayout = findView(R.id.ll_interviewDetail);
        inviteId = getIntent().getStringExtra("invite_id");
        showLoadingStateOnly(1);
        requestDetail();
    }

    private void requestDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("invite_id", inviteId);
        NetWorkRequest.request(this, "get_invite_detail", params, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // A refusal shows the server's msg; only a parse failure shows the fixed not-found
                // text.
                if (object.optBoolean("success")) {
                    bindDetail(object.optJSONObject("data"));
                    showLoadingStateOnly(2);
                } else {
                    showLoadingState(3, object.optString("msg"));
                }
            } catch (JSONException e) {
                showLoadingState(3, "对不起，没找到您要的信息！");
            }
        });
    }

    private void bindDetail(JSONObject obj) {
        // A null data object leaves every view as the layout has it, and the caller still moves to
        // state 2.
        if (obj == null) return;
        // The company name gets " 邀您面试" appended. The position line shows the station in color,
        // then two spaces and the salary, built as HTML through CommonUtils.fromHtml.
        ImageLoader.getInstance().loadImage(this, obj.optString("logo_path"), (ImageView) findView(R.id.iv_companyLogo), R.mipmap.company_default_img);
        ((TextView) findView(R.id.tv_companyName)).setText(obj.optString("company_name") + " 邀您面试");
        ((TextView) findView(R.id.tv_interviewTime)).setText(obj.optString("audition_time"));
        ((TextView) findView(R.id.tv_interviewPosition)).setText(CommonUtils.fromHtml("<font color=#0ddfce>" + obj.optString("station") + "</font>  " + obj.optString("salary")));
        ((TextView) findView(R.id.tv_interviewContact)).setText(obj.optString("audition_link_man") + "     " + obj.optString("audition_link_tel"));
        ((TextView) findView(R.id.tv_interviewAddress)).setText(obj.optString("audition_address"));
        String remark = obj.optString("audition_remark");
        // An empty remark hides its title as well.
        findView(R.id.tv_interviewRemarkTitle).setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        TextView remarkView = findView(R.id.tv_interviewRemark);
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        remarkView.setText(remark);
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // Only state 2 shows the details; any other state passed here hides them.
        detailLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        // A retry resets to state 1 before asking again with the same inviteId.
        super.onLoadingFailClick();
        showLoadingStateOnly(1);
        requestDetail();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
