package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MessageFragmentAdapter;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.model.UnReadFastContact;
import com.app.lorrera.model.ChatContactRelative;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.NimManager;
import com.app.lorrera.utils.PermissionHelper;
import com.app.lorrera.utils.PhotoPicker;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.utils.ChatContactFilter;
import com.app.lorrera.utils.RecentContactManager;
import com.app.lorrera.widget.TabIndicator;
import com.app.lorrera.widget.XRecyclerView;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements NimManager.RecentContactListener, NimManager.ResultCallback, PermissionHelper.PermissionCallback, ChatContactFilter.FilterListener, TabIndicator.OnTabSelectedListener, Observer {

    public static final List<String> tabTitles = Arrays.asList("全部", "新招呼", "沟通中");
    private View rootView;
    private TextView speedProcessButton;
    private LinearLayout otherNoticeLayout;
    private RelativeLayout openChatNotifyLayout;
    private TextView notifyText;
    private TextView openChatNotifyButton;
    private TextView closeNotifyButton;
    private TabIndicator communicateTabIndicator;
    private View deliverRecordUnRead;
    private View whoLookUnRead;
    private View newPositionUnRead;
    private View attentionToMeUnRead;
    private XRecyclerView listView;
    private MessageFragmentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ChatContactFilter contactListController;
    private RecentContactManager sessionManager;
    private List<Object> messageItems = new ArrayList<>();
    private List<Object> interactionItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);
            initViews();
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        firstResume = true;
        reloadData();
        return rootView;
    }

    private void initViews() {
        setTitleBarBackground(R.color.white);
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        initRecyclerView();
        findChildViewAndBindClick(rootView, R.id.iv_searchContact, true);
        otherNoticeLayout = (LinearLayout) findChildView(rootView, R.id.ll_otherNotice);
        openChatNotifyLayout = (RelativeLayout) findChildView(rootView, R.id.rl_openChatNotify);
        notifyText = (TextView) findChildView(rootView, R.id.tv_notifyText);
        openChatNotifyButton = (TextView) findChildViewAndBindClick(rootView, R.id.tv_openChatNotify, true);
        closeNotifyButton = (TextView) findChildViewAndBindClick(rootView, R.id.tv_closeNotify, true);
        communicateTabIndicator = (TabIndicator) findChildView(rootView, R.id.ti_communicateState);
        speedProcessButton = (TextView) findChildViewAndBindClick(rootView, R.id.tv_speedProcess, true);

        deliverRecordUnRead = findChildView(rootView, R.id.view_deliverRecordUnRead);
        whoLookUnRead = findChildView(rootView, R.id.view_whoLookUnRead);
        newPositionUnRead = findChildView(rootView, R.id.view_newPositionUnRead);
        attentionToMeUnRead = findChildView(rootView, R.id.view_attentionToMeUnRead);

        deliverRecordUnRead.setVisibility(View.GONE);
        whoLookUnRead.setVisibility(View.GONE);
        newPositionUnRead.setVisibility(View.GONE);
        attentionToMeUnRead.setVisibility(View.GONE);

        findChildViewAndBindClick(rootView, R.id.rl_deliverRecord, true);
        findChildViewAndBindClick(rootView, R.id.rl_whoLook, true);
        findChildViewAndBindClick(rootView, R.id.rl_newPosition, true);
        findChildViewAndBindClick(rootView, R.id.ll_attentionToMe, true);
        AppBarLayout appBarLayout = (AppBarLayout) findChildView(rootView, R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            if (verticalOffset == 0) {
                refreshLayout.setEnabled(true);
            } else if (!refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(false);
            }
        });

        sessionManager = new RecentContactManager(getActivity());
        contactListController = new ChatContactFilter(sessionManager);
        contactListController.setListener(this);
        communicateTabIndicator.setTabTitles(tabTitles);
        communicateTabIndicator.setSelectedTab(0);
        communicateTabIndicator.setOnTabSelectedListener(this);
    }

    public void reloadData() {
        if (messageItems == null || messageItems.size() == 0)
            showLoadingStateOnly(1);

        openChatNotifyLayout.setVisibility(View.GONE);

        loadCachedMessages();
        refreshList(false);
        loadInteractionMessages();
    }

    private void initRecyclerView() {
        listView = (XRecyclerView) findChildView(rootView, R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findChildView(rootView, R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new MessageFragmentAdapter(getActivity(), this);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            reloadData();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_searchContact:
                ChatSearchActivity.contactManager = sessionManager;
                CommonUtils.startActivity(MessageFragment.this, ChatSearchActivity.class);
                break;
            case R.id.tv_openChatNotify:
                if (TextUtils.equals("1", CommonUtils.getViewTag(openChatNotifyButton)))
                    openChatNotify();
                else if (TextUtils.equals("2", CommonUtils.getViewTag(openChatNotifyButton)))
                    CommonUtils.openWeChatBind(String.valueOf(openChatNotifyButton.getTag(R.id.we_chat_img_url)));
                else if (TextUtils.equals("3", CommonUtils.getViewTag(openChatNotifyButton)))
                    PhotoPicker.getInstance().showPicker(this);
                break;
            case R.id.tv_closeNotify:
                openChatNotifyLayout.setVisibility(View.GONE);
                closeNotifyButton.setTag("1");
                break;
            case R.id.tv_speedProcess:
                if (TextUtils.equals("1", CommonUtils.getViewTag(speedProcessButton))) {
                    Intent intent = new Intent(getContext(), ChatUnReadFastProcessingActivity.class);
                    ArrayList<UnReadFastContact> unReadFastProcessingData = new ArrayList<>();
                    for (RecentContact contact : sessionManager.getContacts()) {
                        if (contact.getUnreadCount() > 0) {
                            ChatContactRelative chatContactRelative = sessionManager.getSession(contact.getContactId());
                            UnReadFastContact fastContact = new UnReadFastContact(contact, chatContactRelative);
                            unReadFastProcessingData.add(fastContact);
                        }
                    }
                    intent.putParcelableArrayListExtra("chatUnReadMessageData", unReadFastProcessingData);
                    startActivityForResult(intent, 261);
                } else {
                    ToastUtils.showToast("暂无数据");
                }
                break;
            case R.id.rl_deliverRecord:
                deliverRecordUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), ResumeDeliveryRecordActivity.class);
                break;
            case R.id.rl_whoLook:
                whoLookUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), WhoLookMyResumeActivity.class);
                break;
            case R.id.rl_newPosition:
                newPositionUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), ChatRecommendNewPositionActivity.class);
                break;
            case R.id.ll_attentionToMe:
                attentionToMeUnRead.setVisibility(View.GONE);
                CommonUtils.startActivity(getActivity(), ChatInterestedPositionActivity.class);
                break;
        }
        super.onClick(v);
    }

    private void openChatNotify() {
        UserPrefs.setChatNotify(true);
        openChatNotifyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 259 || requestCode == 261 || requestCode == 262) {
            resetSessionState();
        } else if (requestCode == 260) {
            loadCachedMessages();
            refreshList(false);
        } else if (requestCode == 263) {
            loadInteractionMessages();
        } else
            PhotoPicker.getInstance().handleResult(data, requestCode, resultCode, this, EditPicturesActivity.class,
                    MyCenterFragment.class.getSimpleName(), (result, position) -> openChatNotifyLayout.setVisibility(View.GONE));
    }

    public void loadInteractionMessages() {
        showLoadingState(1, "");
        NetWorkRequest.request(getActivity(), "interaction_msg_list", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("success")) {
                        jsonObject = jo.optJSONObject("data");
                        deliverRecordUnRead.setVisibility(View.GONE);
                        whoLookUnRead.setVisibility(jsonObject.optInt("visit_count") > 0 ? View.VISIBLE : View.GONE);
                        newPositionUnRead.setVisibility(jsonObject.optInt("new_job_count") > 0 ? View.VISIBLE : View.GONE);
                        attentionToMeUnRead.setVisibility(jsonObject.optInt("new_fav_count") > 0 ? View.VISIBLE : View.GONE);
                        if (!TextUtils.equals("1", CommonUtils.getViewTag(closeNotifyButton))) {
                            if (!UserPrefs.getChatNotify()) {
                                openChatNotifyLayout.setVisibility(View.VISIBLE);
                                notifyText.setText("开启消息推送，避免错过新消息和投递反馈");
                                openChatNotifyButton.setText("开启");
                                openChatNotifyButton.setTag("1");
                            } else if (TextUtils.equals("0", jsonObject.optString("has_weixin_account"))) {
                                //绑定路径赋值
                                openChatNotifyLayout.setVisibility(View.VISIBLE);
                                notifyText.setText("开启微信推送，避免错过新消息和投递反馈");
                                openChatNotifyButton.setText("开启");
                                openChatNotifyButton.setTag("2");
                                openChatNotifyButton.setTag(R.id.we_chat_img_url, jsonObject.optString("weixin_bind_path"));
                            } else if (CommonUtils.isLoggedIn() && TextUtils.equals("0", jsonObject.optString("has_photo"))) {
                                openChatNotifyLayout.setVisibility(View.VISIBLE);
                                notifyText.setText("真实头像被hr回复的几率翻倍");
                                openChatNotifyButton.setText("上传");
                                openChatNotifyButton.setTag("3");
                            } else {
                                openChatNotifyLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (messageItems != null && messageItems.size() > 0) {
                            ToastUtils.showToast(jo.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    handleInteractionResponse(jsonObject);
                    resetSessionState();
                }
            }
        });
    }

    public void resetSessionState() {
        sessionManager.loadCommunicateInfo(null);
    }

    private void refreshList(boolean filter) {
        if (getContext() == null) return;

        refreshLayout.setRefreshing(false);
        try {
            messageItems.clear();
            if (!filter) {
                interactionItems.clear();
                ApiUrlBuilder.unreadSystemCount = 0;
                if (cachedMessageArray != null && cachedMessageArray.length() > 0) {
                    for (int i = 0; i < cachedMessageArray.length(); i++) {
                        JSONObject jsonObject = cachedMessageArray.optJSONObject(i);
                        ApiUrlBuilder.unreadSystemCount += jsonObject.optInt("unReadCount");
                        interactionItems.add(jsonObject);
                    }
                }
            }
            if (communicateTabIndicator.getCurrTabPosition() == 0 && interactionItems != null && interactionItems.size() > 0)
                messageItems.addAll(interactionItems);
            List<RecentContact> contactList = contactListController.getFilteredContacts();
            if (contactList != null && contactList.size() > 0) {
                messageItems.addAll(contactList);
            }
            Log.d("jdoe", "showMessage: " + (contactList == null ? 0 : contactList.size()) + " all: " + messageItems.size());
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            if (messageItems != null && messageItems.size() > 0)
                showLoadingStateOnly(2);
            else
                showLoadingState(3, "还没有消息，快去和招聘人私聊吧");
            adapter.setData(messageItems);
            MainActivity.sInstance.refreshBadges(1);
            listView.setFocusable(true);
            if (sessionManager.getUnreadCount() > 0) {
                speedProcessButton.setText(MessageFormat.format("极速处理·{0}", sessionManager.getUnreadCount()));
                speedProcessButton.setBackgroundResource(R.drawable.shape_stroke_base_color_corner4);
                speedProcessButton.setTextColor(ContextCompat.getColor(getContext(), R.color.base_color));
                speedProcessButton.setTag("1");
            } else {
                speedProcessButton.setText("极速处理");
                speedProcessButton.setBackgroundResource(R.drawable.shape_stroke_ebebeb_corner4);
                speedProcessButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                speedProcessButton.setTag("0");
            }
        }
    }

    private void handleInteractionResponse(JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.optInt("msg_count", 0) > 0) {
                loadCachedMessages();
                saveMessagesOfType(1, jsonObject.optJSONArray("person_msg_list"));
                saveMessagesOfType(2, jsonObject.optJSONArray("part_msg_list"));
                saveMessagesOfType(3, jsonObject.optJSONArray("sys_msg_list"));
                saveMessagesOfType(4, jsonObject.optJSONArray("customer_msg_list"));
                UserPrefs.setCurrentUserData(cachedMessageArray == null ? "" : cachedMessageArray.toString());
            } else if (interactionItems.size() == 0)
                loadCachedMessages();
            refreshList(false);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private JSONArray cachedMessageArray = null;

    private void loadCachedMessages() {
        try {
            String cachedMessage = UserPrefs.getCurrentUserData();
            if (!TextUtils.isEmpty(cachedMessage))
                cachedMessageArray = new JSONArray(cachedMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void filterMessages(int type, String accountId) {
        if (type == 0 && !TextUtils.isEmpty(accountId))
            sessionManager.removeContact(accountId);
        else {
            loadCachedMessages();
            if (cachedMessageArray != null && cachedMessageArray.length() > 0) {
                JSONArray removeArray = new JSONArray();
                for (int i = 0; i < cachedMessageArray.length(); i++) {
                    JSONObject param = cachedMessageArray.optJSONObject(i);
                    if (param.optInt("type") != type)
                        removeArray.put(param);
                    else {
                        //清除对应类型的消息缓存文件
                        FileUtils.writeTextFile(AppPaths.getSecretaryFilePath(type), "");
                    }
                }
                if (removeArray.length() > 0)
                    UserPrefs.setCurrentUserData(removeArray.toString());
                else
                    UserPrefs.setCurrentUserData("");
                cachedMessageArray = removeArray;
            }
            //刷新消息列表
            refreshList(false);
        }
    }

    private void saveMessagesOfType(int type, JSONArray newArray) {
        try {
            String secretaryFilePath = AppPaths.getSecretaryFilePath(type);
            if (newArray != null && newArray.length() > 0 && !TextUtils.isEmpty(secretaryFilePath)) {
                JSONArray toSaveArray = new JSONArray();
                for (int i = 0; i < newArray.length(); i++) {
                    JSONObject param = newArray.optJSONObject(i);
                    toSaveArray.put(param);
                    if (i == 0) {
                        JSONObject cacheObj = new JSONObject();
                        String content = param.optString("content");
                        cacheObj.put("title", "");
                        cacheObj.put("type", type);
                        cacheObj.put("content", TextUtils.isEmpty(content) ? param.optString("title") : content);
                        cacheObj.put("date", param.optString("date"));
                        cacheObj.put("unReadCount", newArray.length());
                        mergeUnreadItem(cacheObj);
                    }
                }
                String cachedContent = FileUtils.readTextFile(secretaryFilePath);
                if (!TextUtils.isEmpty(cachedContent)) {
                    JSONArray cachedArray = new JSONArray(cachedContent);
                    for (int i = 0; i < cachedArray.length(); i++)
                        toSaveArray.put(cachedArray.optJSONObject(i));
                }
                //先保存对应类型消息日志
                FileUtils.writeTextFile(secretaryFilePath, toSaveArray.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void mergeUnreadItem(JSONObject itemObj) {
        try {
            if (cachedMessageArray != null) {
                JSONArray unReadArray = new JSONArray();
                boolean isNew = true;
                for (int i = 0; i < cachedMessageArray.length(); i++) {
                    JSONObject param = cachedMessageArray.optJSONObject(i);
                    if (itemObj.optString("type").equals(param.optString("type"))) {
                        itemObj.put("unReadCount", itemObj.optInt("unReadCount") + param.optInt("unReadCount"));
                        unReadArray.put(itemObj);
                        isNew = false;
                    } else
                        unReadArray.put(param);
                }
                if (isNew)
                    unReadArray.put(itemObj);
                cachedMessageArray = unReadArray;
            } else {
                cachedMessageArray = new JSONArray();
                cachedMessageArray.put(itemObj);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onResult(Object result) {
        //SDK查询的最近会话列表已经拿到
        addContacts((List<RecentContact>) result);
    }


    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        reloadData();
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        listView.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }

    /**
     * 权限
     */
    @Override
    public void onPermissionResult(Object permissionPageType, List<String> deniedPermissions, boolean always) {
        if (!always) {
            return;
        }
        if (!AndPermission.hasPermission(getActivity(), Permission.CAMERA)) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().showSettingsDialog(getActivity(), getString(R.string.request_camera_setting), 2306);
            return;
        }
        if (!AndPermission.hasPermission(getActivity(), Permission.MICROPHONE)) {
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().showSettingsDialog(getActivity(), getString(R.string.request_microphone_setting), 2307);
            return;
        }
    }

    private boolean firstResume = false;

    @Override
    public void onDestroy() {
        // The contact filter's worker thread ends with the tab that made it.
        if (contactListController != null) contactListController.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
        if (!firstResume)
            NimManager.getInstance().addResultCallback(this);
        firstResume = false;
        NimManager.getInstance().addRecentContactListener(this);
        //注册消息收发回调+其他回调
        NimManager.getInstance().registerObservers(this, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!ActivityTracker.getInstance().inBackground) {
            /**
             * 注销一些消息监听服务
             */
            NimManager.getInstance().removeListeners();
            //注销消息监听，网络收发
            NimManager.getInstance().registerObservers(this, false);
        }
    }

    /**
     * 历史记录更新
     *
     * @param recentContactList
     */
    @Override
    public void onRecentContactsChanged(List<RecentContact> recentContactList) {
        for (int i = 0; i < recentContactList.size(); i++) {
            RecentContact recentContact = recentContactList.get(i);
            if (recentContact.getSessionType() == SessionTypeEnum.P2P) {
                sessionManager.updateContact(recentContact);
            }
        }
    }

    /**
     * 设置最近会话列表
     *
     * @param identityList
     */
    public void addContacts(List<RecentContact> identityList) {
        sessionManager.setContacts(identityList);
    }

    /**
     * 消息回执处理
     *
     * @param list
     */
    public void onReceiptsReceived(List<MessageReceipt> list) {
        sessionManager.handleReceipts(list);
    }

    @Override
    public void onFilteredListChanged(List<RecentContact> contactList) {
        refreshList(true);
    }

    @Override
    public void onTabSelected(int position) {
        if (position == 0)
            contactListController.reset();
        else if (position == 1)
            contactListController.setSessionType(2, true);
        else if (position == 2)
            contactListController.setSessionType(1, true);
        else
            contactListController.reset();
    }

    public RecentContactManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public void onEvent(Object messages) {
        onReceiptsReceived((List<MessageReceipt>) messages);
    }
}
