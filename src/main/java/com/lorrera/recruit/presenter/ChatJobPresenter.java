/*
 * Backs a screen that lists jobs linked to a chat partner and lets the user start a chat about one
 * of them. init binds the activity and view and empties the job list. setParams stores the chat
 * target and the resume, application and job ids. loadChatJobs fetches the jobs and hands them to
 * the view, and startChat opens the chat screen with a job card and then closes this screen.
 * setParams has to run before loadChatJobs or startChat, because both read the fields it stores.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ResumeDetailChatJobActivity;
import com.lorrera.recruit.view.contract.ChatJobView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatJobPresenter {
    private ChatJobView view = null;
    private Activity activity;
    private String targetUserId;
    private String targetUserName;
    private String targetUserHead;
    private String isDownResume;
    private String jobId;
    private String resumeId;
    private String applyId;
    /**
     * loadChatJobs only appends to this list and only init empties it, so loading a second time
     * without init adds to the earlier rows.
     */
    private List<JSONObject> chatJobs = new ArrayList<>();

    public void init(Activity activity, ChatJobView view) {
        this.activity = activity;
        this.view = view;
        chatJobs.clear();
    }

    public void setParams(String targetUserId, String targetUserName, String targetUserHead, String resumeId, String applyId, String jobId, String isDownResume) {
        this.targetUserId = targetUserId;//聊天id
        this.applyId = applyId;
        this.resumeId = resumeId;
        this.targetUserName = targetUserName;
        this.targetUserHead = targetUserHead;
        this.jobId = jobId;
        this.isDownResume = isDownResume;
    }

    //加载聊天职位
    public void loadChatJobs() {
        // jobId and applyId are put straight into the request name as query arguments, so a null
        // field becomes the text "null".
        NetWorkRequestUtils.request(activity, "get_chat_jobs&job_id=" + jobId + "&apply_id=" + applyId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // If the reply has no data array, data is null and data.length() throws.
                        // The catch then reports state 3, and the finally block still passes the
                        // list to the view.
                        JSONArray data = jsonObject.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            chatJobs.add(data.optJSONObject(i));
                        }
                        // State 2 when at least one job is present, otherwise state 3 with the
                        // empty-list text.
                        view.showLoadState(chatJobs.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showLoadState(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showLoadState(3, "对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after every outcome, so the view always gets a list, which may be empty
                    // or still hold rows from an earlier load.
                    view.showChatJobs(chatJobs);
                }
            }
        });
    }

    //消息荐职位开始聊天
    public void startChat(String jobId) {
        try {
            // Without a chat target id and name, this method does nothing.
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {

                HashMap<String, String> params = new HashMap<>();
                try {
                    params.put("im_targetUserId", targetUserId);
                    params.put("im_targetUserName", targetUserName);
                    params.put("im_targetUserHead", targetUserHead);
                    JSONObject cardInfo = new JSONObject();
                    cardInfo.put("chatCardType", "1");
                    // The card uses the jobId passed to this method, not the one stored by
                    // setParams.
                    cardInfo.put("job_id", jobId);
                    cardInfo.put("resume_id", resumeId);
                    cardInfo.put("apply_id", applyId);
                    cardInfo.put("isDownResume", isDownResume);
                    params.put("cardInfo", cardInfo.toString());
                    params.put("whichPage", ResumeDetailChatJobActivity.class.getSimpleName());
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

                // The picked job id is set as the result before finishing, so the screen that
                // opened this one learns which job was chosen.
                Intent data = new Intent();
                data.putExtra("job_id", jobId);
                activity.setResult(Activity.RESULT_OK, data);

                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("param_map", params);
                activity.startActivity(intent);

                // Finishing takes this screen off the back stack, so leaving the chat does not
                // return to the job list.
                activity.finish();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

}
