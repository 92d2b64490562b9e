/*
 * Builds the message tab. Interaction messages from get_interaction_msg are merged with a cache
 * file for each category into summary rows, which are placed above the IM recent contacts supplied
 * by ChatContactFilter. attachView must run first. It creates the ChatContactManager, wraps it in
 * the filter and registers this presenter as the filter's listener, so each filter result rebuilds
 * the list through refreshMessageList. The chat_job_list result gets an "all" entry at its head
 * and is later filled in with waiting-reply counts for each job from the filter. The static
 * AppConfig.newMessageCount is reset and recomputed on each update.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CacheUtils;
import com.lorrera.recruit.utils.ChatContactFilter;
import com.lorrera.recruit.utils.ChatContactManager;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UserPrefs;
import com.lorrera.recruit.view.contract.MessageTabCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务逻辑处理
 */
public class MessagePresenter implements ChatContactFilter.OnFilterResultListener {
    private Activity activity;
    private MessageTabCallback messageView;

    private ChatContactManager chatSession;
    private ChatContactFilter imManager;

    /**
     * Rows handed to the view: summary JSONObjects first, then RecentContact items.
     * refreshMessageList rebuilds it from scratch.
     */
    private List<Object> messages = new ArrayList<>();
    /**
     * jobList holds the raw server array; recentJobs is the shown copy, with the "all" entry at
     * index 0.
     */
    private JSONArray jobList, recentJobs;
    /**
     * Summary rows for categories 2 and 3, with at most one row per category.
     */
    private List<JSONObject> pendingMessages = new ArrayList<>();

    public void attachView(Activity activity, MessageTabCallback messageView) {
        this.activity = activity;
        this.messageView = messageView;
        chatSession = new ChatContactManager(this.activity);
        imManager = new ChatContactFilter(chatSession);
        imManager.setFilterListener(this);
    }

    /**
     * 请求交互消息(企业消息与hr消息)
     */
    public void loadInteractionMessages() {
        NetWorkRequestUtils.request(activity, "get_interaction_msg", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // On failure both lists stay null, and the finally block still calls
                // updateMessages, so cached summaries are rebuilt even when the request fails.
                JSONArray company_msg_list = null;
                JSONArray hr_msg_list = null;
                try {
                    JSONObject root = new JSONObject(result);
                    if (root.optBoolean("success")) {
                        JSONObject data = root.optJSONObject("data");
                        company_msg_list = data.optJSONArray("company_msg_list");
                        hr_msg_list = data.optJSONArray("hr_msg_list");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    updateMessages(company_msg_list, hr_msg_list);
                    resetSession();
                }
            }
        });
    }


    /**
     * 重置IM对话数据
     */
    public void resetSession() {
        chatSession.fetchStatuses(null);
    }

    /**
     * 请求职位列表
     */
    public void loadJobList(boolean cacheFirst) {
        // With cacheFirst false, an already loaded list is reused and no request is sent; with
        // cacheFirst true, the list is always requested again.
        if (!cacheFirst && jobList != null) {
            return;
        }
        NetWorkRequestUtils.request(activity, "chat_job_list", null, response -> {
            try {
                JSONObject root = new JSONObject(response);
                if (root.getBoolean("success")) {
                    jobList = root.optJSONArray("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the view always receives at least the "all" entry, plus the
                // previous jobList if this reply failed.
                refreshJobList();
            }
        });
    }


    /**
     * 刷新职位数据
     */
    private void refreshJobList() {
        try {
            recentJobs = new JSONArray();
            JSONObject defaultJobJson = new JSONObject();
            defaultJobJson.put("station", "全部");
            // An empty job_id marks the "all" entry, and getJobJsonWithReplyCount looks up its
            // count under the empty string.
            defaultJobJson.put("job_id", "");
            recentJobs.put(defaultJobJson);
            if (jobList != null && jobList.length() > 0) {
                for (int i = 0; i < jobList.length(); i++) {
                    recentJobs.put(jobList.optJSONObject(i));
                }
            }
            messageView.showJobList(recentJobs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并最新消息
     *
     * @param msgList  新消息列表
     * @param category 2企业消息,3 hr消息
     */
    private void mergeMessages(JSONArray msgList, String category) {
        try {
            // One cache file per category. Empty or missing content starts a fresh record with a
            // count of 0.
            String cacheInfo = CacheUtils.readFile(AppConfig.getMessageFilePath(category));
            JSONObject root;
            JSONArray cacheData;
            if (TextUtils.isEmpty(cacheInfo)) {
                AppConfig.newMessageCount = 0;
                root = new JSONObject();
                cacheData = new JSONArray();
            } else {
                root = new JSONObject(cacheInfo);
                AppConfig.newMessageCount = root.optInt("is_new", 0);
                cacheData = root.optJSONArray("data");
            }
            // Item 0 of the server list supplies the summary text and time. New items are placed
            // before the cached ones, so the newest batch stays on top.
            if (msgList != null && msgList.length() > 0) {
                JSONArray newMessageJsonArray = new JSONArray();
                String last_message = "";
                String time = "";
                if (msgList.length() > 0) {
                    for (int i = 0; i < msgList.length(); i++) {
                        JSONObject message = msgList.optJSONObject(i);
                        if (i == 0) {
                            last_message = message.optString("msg");
                            time = message.optString("create_time");
                        }
                        newMessageJsonArray.put(message);
                    }

                    int cacheLen = cacheData.length();
                    for (int i = 0; i < cacheLen; i++) {
                        newMessageJsonArray.put(cacheData.optJSONObject(i));
                    }
                    // Example: a cached is_new of 2 plus 3 new messages gives 5, which is written
                    // to the file and shown on the row.
                    AppConfig.newMessageCount += msgList.length();
                    root.put("is_new", AppConfig.newMessageCount);
                    root.put("time", time);
                    root.put("last_message", last_message);
                    root.put("data", newMessageJsonArray);
                    //写入缓存
                    CacheUtils.writeFile(AppConfig.getMessageFilePath(category), root.toString());
                }
            }

            // A row is built whenever the record has a last message, even with no new messages, so
            // cached summaries come back after each reload.
            if (!TextUtils.isEmpty(root.optString("last_message"))) {
                JSONObject displayItem = new JSONObject();
                displayItem.put("type", category);
                displayItem.put("is_new", AppConfig.newMessageCount);
                displayItem.put("last_message", root.optString("last_message"));
                displayItem.put("sent_time", CommonUtils.formatTime("yyyy-MM-dd HH:mm:ss", root.optString("time")));
                pendingMessages.add(displayItem);
            }
        } catch (Exception e) {
            // Any failure while merging clears the label of tab 3 through updateTab.
            messageView.updateTab(3, "");
            e.getLocalizedMessage();
        }
    }

    /**
     * 展示消息列表
     */
    public void refreshMessageList() {
        try {
            messages.clear();
            List<RecentContact> contactList = imManager.getFilteredContacts();
            if (contactList != null && contactList.size() > 0) {
                messages.addAll(contactList);
            }
            //无筛选时在顶部显示交互消息
            if (!imManager.hasActiveFilter() && pendingMessages != null && pendingMessages.size() > 0) {
                // Summary rows go to the front only when no filter is active, so a filtered view
                // shows contacts alone.
                messages.addAll(0, pendingMessages);
            }
            //无网提示
            if (!CommonUtils.isNetworkAvailable()) {
                // The toast is only a notice; the list is still shown from cached and IM data.
                ToastUtils.showToast("无法获取网络");
            }
            messageView.showMessages(messages);
        } catch (Exception e) {
            // Whatever was collected before the failure is still shown.
            messageView.showMessages(messages);
            e.getLocalizedMessage();
        }

    }

    /**
     * 删除一条消息记录
     *
     * @param category  1对话消息,2企业消息,3 hr消息
     * @param contactId 对话联系人id
     */
    public void onMessageAction(String category, String contactId) {
        // category must not be null, since equals is called on it.
        try {
            if (category.equals("1") && !TextUtils.isEmpty(contactId)) {
                //这是对话列表消息项
                chatSession.removeContact(contactId);
                refreshMessageList();
            } else if (category.equals("2") || category.equals("3")) {
                // Deleting a summary empties its cache file, so the next merge starts from zero
                // and old messages do not return.
                CacheUtils.writeFile(AppConfig.getMessageFilePath(category), "");
                // An Iterator is used so rows can be removed during the walk without a
                // ConcurrentModificationException.
                Iterator<JSONObject> iterator = pendingMessages.iterator();
                while (iterator.hasNext()) {
                    JSONObject obj = iterator.next();
                    if (category.equals(obj.optString("type"))) {
                        iterator.remove();
                    }
                }
                refreshMessageList();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 显示过滤器布局
     *
     * @param sortParams 筛选参数
     */
    public void showFilter(HashMap<String, String> sortParams) {
        messageView.applyFilter(sortParams);
    }

    /**
     * 为每个职位填充待回复数waitReplyNum
     *
     * @return 职位列表json,无数据时为空串
     */
    public String getJobJsonWithReplyCount() {
        String newJobJson = "";
        if (recentJobs != null && recentJobs.length() > 0) {
            try {
                Map<String, Integer> statusMap = imManager.getCategoryCounts();
                int counts;
                for (int i = 0; i < recentJobs.length(); i++) {
                    JSONObject jsonObject = recentJobs.optJSONObject(i);
                    // Counts are keyed by job_id, and jobs missing from the map get 0. The values
                    // are written into recentJobs itself, so getRecentJobs also shows waitReplyNum
                    // afterwards.
                    Integer status = statusMap.get(jsonObject.optString("job_id"));
                    counts = status == null ? 0 : status;
                    jsonObject.put("waitReplyNum", counts);
                }
                return recentJobs.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty string when jobs are not loaded yet or a put fails.
        return newJobJson;
    }

    /**
     * 是否有消息
     */
    public boolean hasMessages() {
        // Reflects the last build by refreshMessageList, summary rows included.
        return messages.size() > 0;
    }

    public void updateMessages(JSONArray company_msg_list, JSONArray hr_msg_list) {
        try {
            // Old summary rows are removed from messages as well as from pendingMessages so they
            // never appear twice. The view sees the new rows only on the next refreshMessageList.
            if (pendingMessages.size() > 0) {
                messages.removeAll(pendingMessages);
                pendingMessages.clear();
            }

            //重新统计未读数
            AppConfig.newMessageCount = 0;
            // Company messages (category 2) are merged only for a bound company account; HR
            // messages (category 3) always are.
            if (UserPrefs.getBindAccount()) {
                mergeMessages(company_msg_list, "2");
            }
            mergeMessages(hr_msg_list, "3");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void showError(String message) {
        messageView.showError(message);
    }

    public ChatContactManager getChatSession() {
        return chatSession;
    }

    public ChatContactFilter getImManager() {
        return imManager;
    }

    public JSONArray getRecentJobs() {
        return recentJobs;
    }

    @Override
    public void onFilterResult(List<RecentContact> filteredContacts) {
        // Each filter result rebuilds the whole list, summary rows included.
        refreshMessageList();
    }
}
