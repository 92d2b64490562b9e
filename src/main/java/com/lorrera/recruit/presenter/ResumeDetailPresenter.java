/*
 * Drives a resume-detail screen. It loads a resume and marks it read, changes its status through
 * bottom-bar actions and favourites or reports it. It also checks chat and contact access with the
 * server, downloads the resume and opens chats. init must run first, because every method uses the
 * stored view and activity, and the picker helper it creates. Most requests follow one pattern:
 * show loading on the view, send a named request, parse the JSON reply, branch on its success
 * flag, then hide loading in a finally block. The chat-pay and download flows are two-step: a
 * ConfirmDialog2 either opens recharge or repeats the request with another argument.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.AppConstants;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.StatusHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.ResumeDetailRecommendOtherHrActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.ResumeDetailView;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeDetailPresenter {
    private StatusHelper helper = null;
    private ResumeDetailView view;
    private Activity activity;
    /**
     * setMoreBottom reuses this map for every bottom-button request and clears it at the start of
     * each call, so only the latest request's values remain.
     */
    private HashMap<String, String> params = new HashMap<>();

    public void init(ResumeDetailView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        helper = new StatusHelper(activity);
    }


    //加载简历详情
    public void loadResumeDetail(HashMap<String, String> params) {
        // Uses the params argument, which shadows the field of the same name; no loading indicator
        // is shown for this request.
        NetWorkRequestUtils.request(activity, "get_resume_detail", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject info = jsonObject.optJSONObject("data");
                        view.showResumeDetail(info);
                    }else {
                        // A failed flag gives state 3 with the server message, and an unparsable
                        // reply gives state 3 with an empty text.
                        view.showState(3,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    view.showState(3,"");
                    e.printStackTrace();
                }
            }
        });
    }

    //将简历标记为已读
    public void markResumeRead(String resumeId, String applyId) {
        Map<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);

        NetWorkRequestUtils.request(activity, "set_apply_resume_read", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Failure is silent; the view hears only about a successful mark.
                    if (jsonObject.optBoolean("success")) {
                        view.onResumeRead();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //设置底部按钮(不带取消原因)
    public void setDefaultBottom(int bottomId, String resumeId, String applyId, String inviteId, String auditionResult, String auditionTime, String shareData) {
        // An empty cancel reason makes setMoreBottom leave out cancel_type.
        setMoreBottom(bottomId, resumeId, applyId, inviteId, auditionResult, auditionTime, shareData, "");
    }

    public void setUnsuitable(String personAccountId) {//点击不合适
        Map<String, String> params = new HashMap<>();
        params.put("person_account_id", personAccountId);

        view.showLoading("正在设置...");
        // Sends only the person account id and always maps success to status "-1", without
        // touching the bottom bar.
        NetWorkRequestUtils.request(activity, "chat_set_unsuitable", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    view.updateStatus("-1");
                    ToastUtils.showToast("已设置为不合适");
                } else {
                    ToastUtils.showToast(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block hides the spinner even when the reply cannot be parsed.
                view.hideLoading();
            }
        });
    }

    //底部按钮点击事件联网请求
    public void setMoreBottom(int bottomId, String resumeId, String applyId, String inviteId, String auditionResult, String auditionTime, String shareData, String cancelReason) {//点击底部按钮
        params.clear();
        params.put("bottom_id", bottomId + "");
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);
        params.put("invite_id", inviteId);
        params.put("audition_result", auditionResult);
        params.put("audition_time", auditionTime);
        // cancel_type is sent only for a non-empty reason, such as the absence reason picked for a
        // no-show.
        if (!TextUtils.isEmpty(cancelReason)) {
            params.put("cancel_type", cancelReason);
        }

        view.showLoading("加载中...");
        NetWorkRequestUtils.request(activity, "set_more_bottom", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // Each bottom id gets its own outcome. An id other than 1 to 5 or 7 has no
                        // branch, so for those ids a successful reply only hides the spinner.
                        if (bottomId == 5) {//删除简历
                            view.updateStatus("-1");
                            ToastUtils.showToast("删除成功");

                            //删除后列表位置减一
                            try {
                                // This works only when the host is ResumeDetailSlideActivity. Its
                                // paramMap position is lowered by one so it still points to the
                                // right entry once the deleted one is gone; for example "3"
                                // becomes "2". Any other host throws ClassCastException here,
                                // which is caught and skipped.
                                HashMap<String, String> params = ((ResumeDetailSlideActivity) activity).paramMap;
                                String position = CommonUtils.getMapValue(params, "position");
                                if (!TextUtils.isEmpty(position)) {
                                    params.put("position", String.valueOf(Integer.valueOf(position) - 1));
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }

                            // goBack runs whether or not the position update worked.
                            view.goBack();
                        } else if (bottomId == 1) {//待定
                            view.updateBottom(bottomId);
                            // Pending maps to status "10", while unsuitable and notified both map
                            // to "-1".
                            view.updateStatus("10");
                            ToastUtils.showToast("设置待定成功");
                        } else if (bottomId == 2) {//不合适
                            view.updateBottom(bottomId);
                            view.updateStatus("-1");
                            ToastUtils.showToast("设置不合适成功");
                        } else if (bottomId == 3) {//已通知
                            view.updateBottom(bottomId);
                            view.updateStatus("-1");
                            ToastUtils.showToast("设置已通知成功");
                        } else if (bottomId == 4) {//面试结果
                            // The status becomes the audition result itself, for example "3" for
                            // the third picker option.
                            view.updateStatus(auditionResult);
                            // Only cancel reason "2", the second absence reason, brings up the
                            // warning dialog.
                            if (!TextUtils.isEmpty(cancelReason) && cancelReason.equals("2")) {
                                view.showTipDialog(activity, "已警告该求职者，后续爽约会影响其求职成功率");
                            }
                            ToastUtils.showToast("设置面试结果成功");
                        } else if (bottomId == 7) {//推荐他人
                            JSONArray data = jsonObject.optJSONArray("data");
                            // The recommend screen opens only when the server returns a non-empty
                            // array; otherwise success shows nothing.
                            if (data != null && data.length() > 0) {
                                Intent intent = new Intent(activity, ResumeDetailRecommendOtherHrActivity.class);
                                intent.putExtra("data", data.toString());
                                intent.putExtra("resume_id", resumeId);
                                intent.putExtra("share_data", shareData);
                                activity.startActivity(intent);
                            }
                        }
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    view.hideLoading();
                }
            }
        });
    }

    //选择面试结果(未到时再选择未参加原因)
    public void showInterviewResult(View itemView, int bottomId, String resumeId, String applyId, String inviteId, String ignored, String auditionTime, String shareData) {
        // Picker indexes start at zero but the values sent start at one, so index + 1 is sent.
        helper.showPicker("面试结果", AppConstants.INTERVIEW_RESULTS, itemView, new StatusHelper.ItemPickCallback() {
            @Override
            public void onItemPick(String item, final int index) {//index代表面试结果第几项
                if (!TextUtils.isEmpty(item)) {
                    // Example: picking the third result (index 2) opens a second picker. Choosing
                    // its second reason sends audition_result "3" and cancel_type "2", and
                    // setMoreBottom answers that with the no-show warning. Any other result goes
                    // straight through setDefaultBottom with no cancel_type.
                    if (index == 2) {//未到
                        helper.showPicker("未参加面试原因", AppConstants.ABSENCE_REASONS, itemView, new StatusHelper.ItemPickCallback() {
                            @Override
                            public void onItemPick(String item2, int index2) {
                                // The second pick is sent without checking item2 for emptiness.
                                setMoreBottom(bottomId, resumeId, applyId, inviteId, String.valueOf(index + 1), auditionTime, shareData, String.valueOf(index2 + 1));
                            }
                        });
                    } else {
                        setDefaultBottom(bottomId, resumeId, applyId, inviteId, String.valueOf(index + 1), auditionTime, shareData);
                    }
                }
            }
        });
    }

    //收藏简历
    public void favoriteResume(final boolean cancel, String favPoolId, String targetName, String resumeId){
        view.showLoading(cancel ? "取消中..." : "收藏中...");
        // Both favouriting and unfavouriting call this one endpoint; cancel only picks the loading
        // and toast texts.
        String requestInterface = "fav_resume&resume_id=" + resumeId +  "&tag_id=" + favPoolId + "&tag_name=" + targetName;

        NetWorkRequestUtils.request(activity, requestInterface, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")){
                        ToastUtils.showToast(cancel ? "取消收藏成功" : "收藏简历成功");
                        // The view is told only on success, so it can refresh its favourite state.
                        view.onFavoriteChanged();
                    }else {
                        ToastUtils.showToast(cancel ? "取消收藏失败" : "收藏简历失败");
                    }
                }catch (Exception e){
                    ToastUtils.showToast(cancel ? "取消收藏失败" : "收藏简历失败");
                    e.getLocalizedMessage();
                }finally {
                    view.hideLoading();
                }
            }
        });
    }

    //举报简历
    public void reportResume(String id, String resumeId){
        view.showLoading("举报中...");
        String requestInterface = "report_resume&resume_id=" + resumeId + "&report_id=" + id;
        NetWorkRequestUtils.request(activity, requestInterface, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")){
                        // On success the server message appears in a one-button dialog rather than
                        // a toast.
                        ConfirmDialog2 dialog = new ConfirmDialog2(activity, jsonObject.optString("msg") , 1);
                        dialog.show();
                        view.onReportSuccess();
                    }else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                }catch (Exception e){
                    ToastUtils.showToast("举报失败");
                    e.getLocalizedMessage();
                } finally {
                    view.hideLoading();
                }
            }
        });
    }

    //获取聊天开通(招聘中-获取聊天、是否刷新简历,或开通刷新简历套餐+好友聊天)
    public void getChatPay(String resumeId, String buttonCode, ActionCallback cb){
        // Asks whether chat access needs a payment step; cb.onContinue runs only when the server
        // returns no buttons.
        HashMap<String, String> data = new HashMap<>();
        data.put("resume_id", resumeId);
        data.put("button_code", buttonCode);

        view.showLoading("加载中...");
        NetWorkRequestUtils.request(activity, "get_chat_pay", data, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // A reply without a data object throws here; the catch swallows it and the
                        // finally block still hides loading.
                        JSONArray info = jsonObject.optJSONObject("data").optJSONArray("button_info");
                        if (info == null || info.length() == 0) {
                            if (cb != null) {
                                cb.onContinue();//无需付费，直接回调继续
                            }
                        } else {
                            if (info.length() > 0) {
                                // The dialog gets one or two buttons, labelled from the first two
                                // button_info entries, and only the first entry's code decides
                                // what confirm does.
                                ConfirmDialog2 dialog = new ConfirmDialog2(activity, jsonObject.optString("msg"), info.length());
                                final JSONObject item = info.optJSONObject(0);
                                String secondButton = info.length() > 1 ? info.optJSONObject(1).optString("button_name") : "";
                                dialog.setButtonText(item.optString("button_name"), secondButton);
                                dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Code "2" opens recharge. Any other code repeats this
                                        // request with button code "1", so the loop ends only when
                                        // the server returns no buttons or the user cancels.
                                        if ("2".equals(item.optString("button_code"))) {
                                            CommonUtils.startActivity(activity, RechargeActivity.class);
                                        } else {
                                            getChatPay(resumeId, "1", cb);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.show();
                            } else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        }
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    view.hideLoading();
                }
            }
        });
    }

    //回调接口
    public static interface ActionCallback{
        void onContinue();
    }

    //获取联系方式
    public void getContactWay(final TextView contact, String personId, String applyId, final String mobile){
        // Returns before any request when there is no number to dial or no view to tag.
        if (TextUtils.isEmpty(mobile) || contact == null){
            return;
        }

        view.showLoading("获取中...");
        NetWorkRequestUtils.request(activity, "set_get_linkway&person_id="+personId+"&apply_id="+applyId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")){

                        // The contact view is tagged "4" after the server reports success and
                        // before the dialer opens.
                        contact.setTag("4");
                        Uri uri = Uri.parse("tel:"+mobile);
                        // ACTION_DIAL only puts the number in the dialer; the user still places
                        // the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        activity.startActivity(intent);
                    }else {
                        ToastUtils.showToast("免费获取联系方式失败");
                    }
                } catch (Exception e){
                    ToastUtils.showToast("免费获取联系方式失败");
                    e.getLocalizedMessage();
                }finally {
                    view.hideLoading();
                }
            }
        });

    }

    //下载简历
    public void downloadResume(final String resumeId, final String type, final String chatState, String recommendId){
        // Runs in two phases. Type "check" asks the server whether the download may go ahead, and
        // confirming its dialog repeats the call with type "download", which returns the data.
        view.showLoading("下载中...");
        String apiName = "download_resume&resume_id=" + resumeId + "&download_type=" + type + "&recommend_id=" + recommendId;

        NetWorkRequestUtils.request(activity, apiName, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")){
                        if (type.equals("check")){//下载检查
                            final JSONObject data = jsonObject.optJSONObject("data");
                            // Code "113" makes confirm open the recharge screen instead of
                            // downloading.
                            final boolean isCode113 = data.optString("code").equals("113");
                            final String buttonMsg = data.optString("button_msg");

                            // A missing button_info array leaves buttonInfo null, so the length
                            // call throws and the catch shows the failure toast.
                            final JSONArray buttonInfo = data.optJSONArray("button_info");
                            // With an empty button_msg, a successful check shows nothing and never
                            // moves on to the download.
                            if (!TextUtils.isEmpty(buttonMsg)){
                                final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity, buttonMsg, buttonInfo.length());

                                String buttonOne = buttonInfo.length() > 0 ? buttonInfo.optJSONObject(0).optString("button_name") : "";
                                String buttonTwo = buttonInfo.length() > 1 ? buttonInfo.optJSONObject(1).optString("button_name") : "";
                                confirmDialog2.setButtonText(buttonOne, buttonTwo);
                                confirmDialog2.show();
                                confirmDialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // With zero buttons, confirm just closes the dialog.
                                        // Otherwise it opens recharge for code 113, or moves to
                                        // the download phase with the same ids.
                                        if (buttonInfo.length() == 0){
                                            confirmDialog2.dismiss();
                                        }else if (isCode113){
                                            CommonUtils.startActivity(activity, RechargeActivity.class);//充值
                                        }else {
                                            downloadResume(resumeId, "download", chatState, recommendId);//继续下载简历
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }else {
                            JSONObject data = jsonObject.optJSONObject("data");//下载
                            // chatState is passed through unchanged, together with the downloaded
                            // data.
                            view.onResumeDownloaded(data, chatState);
                            ToastUtils.showToast("简历下载成功");
                        }
                    }else if ("-7".equals(jsonObject.optString("code"))){
                        ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, jsonObject.optString("msg"), 2);
                        dialog2.setButtonText("立即联系", "取消");
                        dialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.startActivity(activity, X5WebViewActivity.class, "url", AppConfig.getH5Url() + "callus");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog2.show();
                    }else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                }catch (Exception e){
                    ToastUtils.showToast("下载简历失败");
                    e.getLocalizedMessage();
                }finally {
                    view.hideLoading();
                }
            }
        });
    }

    //消息荐简历开始聊天
    public void sendResumeChat(final String account, final String chatName, final String head, final String cardJobId, final String cardResumeId, final String cardApplyId, final String jobName, final String msgTemplateContent) {
        try {
            // Builds the same kind of job card as the chat-job flow, but this screen stays open
            // and no result is set. The template content and job name go along to the chat screen.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(chatName)) {

                HashMap<String, String> params = new HashMap<>();
                params.put("im_targetUserId", account);
                params.put("im_targetUserName", chatName);
                params.put("im_targetUserHead", head);
                params.put("msg_template_content", msgTemplateContent);
                params.put("RELATIVE_JOB_NAME", jobName);
                try {
                    JSONObject cardInfo = new JSONObject();
                    cardInfo.put("chatCardType", "1");
                    cardInfo.put("job_id", cardJobId);
                    cardInfo.put("resume_id", cardResumeId);
                    cardInfo.put("apply_id", cardApplyId);
                    params.put("cardInfo", cardInfo.toString());
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("param_map", params);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
