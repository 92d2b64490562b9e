/*
 * Shows one interview invitation from a JSON object and lets the user act on it in one of two
 * modes chosen at construction. onCreate inflates the layout, initViews finds the views and hides
 * both action rows, and fillData then fills the texts and reveals the row for the current mode. In
 * invitation mode the user accepts or refuses through the "reply_invite" request. In sign-in mode
 * the same detail button posts an "invite_signed" request instead. Each network path shows a
 * shared loading dialog, and its callback always hides that dialog and closes this one, whatever
 * the reply.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//面试邀请
public class InterviewNoteDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Host activity, used for network calls, image loading, child dialogs and starting the detail
     * screen.
     */
    private Activity activity;
    private JSONObject dataJson;//数据
    private ImageView companyLogo;
    private TextView companyName, interviewTime, interviewPosition, interviewContact, interviewAddress, signInButton, showDetailButton;
    private TextView remarkTitle, remarkText;
    private LinearLayout acceptLayout, signInLayout;
    /**
     * Filled from "invite_id" in fillData and sent with every request; it stays empty until
     * onCreate has run.
     */
    private String inviteId = "";
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so at most one loading
     * dialog is held at a time.
     */
    private ProgressDialog loadingDialog;
    /**
     * Fixed at construction; it decides which action row is shown and what the detail button does.
     */
    private boolean signInMode;//是否为签到模式

    //构造函数
    public InterviewNoteDialog(Activity context, JSONObject dataJson, boolean signInMode) {
        super(context, R.style.Alert_Dialog);
        this.activity = context;
        this.dataJson = dataJson;
        this.signInMode = signInMode;
    }

    //创建函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.dialog_inerview_note);
        initViews();
        fillData();
    }

    /**
     * Must run after setContentView, since every findViewById here looks up views in the inflated
     * dialog layout.
     */
    private void initViews() {
        applyWindowStyle(0.7f);
        // Together with the back key being consumed in onKeyDown, this means the dialog closes
        // only through its own buttons.
        setCanceledOnTouchOutside(false);
        companyLogo = findViewById(R.id.iv_companyLogo);
        companyName = findViewById(R.id.tv_companyName);
        interviewTime = findViewById(R.id.tv_interviewTime);
        interviewPosition = findViewById(R.id.tv_interviewPosition);
        interviewContact = findViewById(R.id.tv_interviewContact);
        interviewAddress = findViewById(R.id.tv_interviewAddress);
        signInButton = findViewById(R.id.tv_interviewSignIn);
        showDetailButton = findViewById(R.id.tv_showInterviewDetail);
        acceptLayout = findViewById(R.id.ll_acceptInterviewButton);
        signInLayout = findViewById(R.id.ll_interviewSignIn);
        remarkTitle = findViewById(R.id.tv_interviewRemarkTitle);
        remarkText = findViewById(R.id.tv_interviewRemark);
        showDetailButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_refuseInterview).setOnClickListener(this);
        findViewById(R.id.tv_acceptInterview).setOnClickListener(this);
        // Both rows start hidden and fillData makes at most one of them visible, so the two modes
        // never show each other's controls.
        acceptLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);
    }

    private void fillData() {
        // optString yields an empty string for a missing key, so absent fields show as blank text
        // rather than throwing.
        inviteId = dataJson.optString("invite_id");
        // One button serves both modes; only its label changes here, and handleDetailAction
        // branches on signInMode for the action itself.
        showDetailButton.setText(signInMode ? "面试签到" : "查看面试详情");
        String inDistance = dataJson.optString("in_distance");
        if (signInMode) {
            // The hint row appears only when the server sent an in_distance value. Any value other
            // than "1" shows the prompt to enable location and sign in later.
            signInLayout.setVisibility(TextUtils.isEmpty(inDistance) ? View.GONE : View.VISIBLE);
            // 1 表示已在面试地点附近
            if (TextUtils.equals(inDistance, "1")) {
                signInButton.setText(CommonUtils.fromHtml("您已到达面试地点附近，您可<font color=#ff6642>打卡</font>作为已面试凭证，以免引起投诉"));
            } else {
                signInButton.setText(CommonUtils.fromHtml("请开启<font color=#ff6642>定位权限</font>后，点击下方按钮<font color=#ff6642>面试签到</font>。若您不在签到位置附近，可在到达后在面试通知中签到"));
            }
        } else {
            // Outside sign-in mode only the accept and refuse row is shown, and the sign-in hint
            // row stays hidden.
            acceptLayout.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().loadImage(activity, dataJson.optString("logo_path"), companyLogo, R.mipmap.company_default_img);
        companyName.setText(dataJson.optString("company_name") + " 邀您面试");
        interviewTime.setText(dataJson.optString("audition_time"));
        // Fixed-width gaps are written as &nbsp; because HTML collapses plain spaces. The contact
        // line below is plain text, so its spaces are kept.
        interviewPosition.setText(CommonUtils.fromHtml("<font color=#0ddfce>" + dataJson.optString("station") + "</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + dataJson.optString("salary")));
        interviewContact.setText(dataJson.optString("audition_link_man") + "     " + dataJson.optString("audition_link_tel"));
        interviewAddress.setText(dataJson.optString("audition_address"));
        // An empty or missing remark hides both the title and the body, so no empty remark section
        // appears.
        String remark = dataJson.optString("audition_remark");
        if (TextUtils.isEmpty(remark)) {
            remarkText.setVisibility(View.GONE);
            remarkTitle.setVisibility(View.GONE);
        } else {
            remarkTitle.setVisibility(View.VISIBLE);
            remarkText.setVisibility(View.VISIBLE);
            remarkText.setText(remark);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_acceptInterview:
                // 接受面试
                replyInvite(true);
                break;
            case R.id.tv_refuseInterview:
                // 拒绝接受
                replyInvite(false);
                break;
            case R.id.tv_showInterviewDetail:
                handleDetailAction();
                break;
        }
    }

    // 拒绝、接受面试
    private void replyInvite(boolean isAccept) {
        // Accepting sends the reply at once, while refusing first asks for confirmation in a
        // CommonHintDialog.
        if (isAccept) {
            HashMap<String, String> params = new HashMap<>();
            params.put("invite_id", inviteId);
            // Result "1" marks acceptance; the refuse path sends "2" for the same invite_id.
            params.put("result", "1");
            showLoading("接收中...");
            NetWorkRequest.request(activity, "reply_invite", params, new StringCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The server reply carries a success flag; on failure its msg text becomes
                        // the toast.
                        if (jsonObject.optBoolean("success")) {
                            ToastUtils.showToast("已同意面试");
                        } else {
                            ToastUtils.showToast(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    } finally {
                        dismissLoading();
                        dismiss();
                    }
                }
            });
        } else {
            // Outside touches cannot dismiss the confirmation; only its own buttons end it.
            final CommonHintDialog hintDialog = new CommonHintDialog(activity, "你确定要拒绝这次面试机会吗");
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.show();
            hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
                @Override
                public void onConfirm() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("invite_id", inviteId);
                    params.put("result", "2");
                    showLoading("拒绝中...");
                    NetWorkRequest.request(activity, "reply_invite", params, new StringCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optBoolean("success")) {
                                    ToastUtils.showToast("已拒绝面试");
                                } else {
                                    ToastUtils.showToast(jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {
                                LogUtils.logError(e.getLocalizedMessage());
                            } finally {
                                dismissLoading();
                                dismiss();
                            }
                        }
                    });
                }

                // Cancelling the confirmation sends nothing and leaves this invitation dialog open
                // for another choice.
                @Override
                public void onCancel() {

                }
            });
        }
    }

    //事件处理
    private void handleDetailAction() {
        //是否为签到模式
        if (signInMode) {
            // Sign-in posts the cached coordinates together with the invite id. The outcome is
            // shown in an InterviewSignInDialog rather than in a toast.
            HashMap<String, String> params = new HashMap<>();
            // map_x reads cache key "2" and map_y reads key "1"; the empty-string prefix turns
            // whatever getCache returns into text.
            params.put("map_x", "" + JobUtils.getCache("2"));
            params.put("map_y", "" + JobUtils.getCache("1"));
            params.put("invite_id", inviteId);
            showLoading("签到中...");
            NetWorkRequest.request(activity, "invite_signed", params, new StringCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optBoolean("success")) {
                            // The success dialog gets no message, while on failure the server's
                            // msg is passed along for display.
                            new InterviewSignInDialog(activity, true, "").show();
                        } else {
                            new InterviewSignInDialog(activity, false, jsonObject.optString("msg")).show();
                        }
                    } catch (Exception e) {
                        // This catch takes any exception, not only JSON errors, so a failure while
                        // building the result dialog is also just logged.
                        LogUtils.logError(e.getLocalizedMessage());
                    } finally {
                        dismissLoading();
                        dismiss();
                    }
                }
            });
        } else {
            // Opens the detail screen with invite_id as its extra and closes this dialog right
            // after.
            CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", inviteId);
            dismiss();
        }
    }

    /**
     * An existing loading dialog is reused without changing its text, so a new message takes
     * effect only after dismissLoading has cleared the old dialog.
     */
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new com.app.lorrera.widget.ProgressDialog(activity, message);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    //关闭加载框
    public void dismissLoading() {
        // Clearing the reference lets the next showLoading build a fresh dialog with its own
        // message; with nothing shown this does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Consuming the back key keeps the dialog open; the user must use one of its buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
