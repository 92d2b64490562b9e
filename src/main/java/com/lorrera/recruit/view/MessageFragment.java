/*
 * Shows the recruiter's chat contact list as a tab. It builds its view once, attaches itself to a
 * MessagePresenter from ModelFactory, and asks that presenter for interaction messages and the job
 * list; results come back through the MessageTabCallback methods such as showMessages, showJobList
 * and updateTab. The communicating toggle, the status popup and the job tabs do not reload
 * anything here: each one only changes the presenter's contact filter (getImManager). Chat events
 * arrive through ChatEventCenter: contact updates are loaded into the chat session and read
 * receipts are passed on to it. Child screens are opened with request codes 257 to 260, and
 * onActivityResult resets or refreshes the session depending on which screen returned.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.model.JobInfo;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.ChatContactFilter;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ModelFactory;
import com.lorrera.recruit.view.contract.MessageTabCallback;
import com.lorrera.recruit.view.adapater.MessageListAdapter;
import com.app.lorrera.widget.SListView;
import com.app.lorrera.widget.TabIndicator;
import com.lorrera.recruit.widget.StatusSelectPopup;
import com.lorrera.recruit.widget.CircleBorderTransform;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements ChatEventCenter.ContactListener, ChatEventCenter.MessageListener, MessageTabCallback, Observer {
    private static final String TAG = "MessageFragment";

    private View rootView;
    private View redPointView;
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private MessageListAdapter adapter;
    /**
     * Starts at 1 and is set back to 1 on pull-to-refresh; it is handed to adapter.setData, and
     * nothing in this class increments it.
     */
    private int pageIndex = 1;
    /**
     * Cleared on pull-to-refresh. showErrorMessage writes its argument here, and getKeyword
     * returns it.
     */
    private String keyword = "";
    private MessagePresenter messageManager;

    private RelativeLayout tabTitleLayout, filterLayout;
    private TabIndicator jobTabIndicator;
    private TextView communicatingText, filterStatusText;
    private RelativeLayout greetCardLayout;
    private LinearLayout headPortraitLayout;
    private TextView greetNumText;
    private ImageView replyImage;
    private StatusSelectPopup filterPopup;
    /**
     * The job tab last accepted by selectJobTab. It is applied again whenever the tab titles
     * change and is sent to the fast-processing screen.
     */
    private int selectedJobIndex = 0;
    /**
     * Set in onCreateView, so the first onResume after the view is built does not add the message
     * listener. Every onResume then clears it.
     */
    private boolean skipNextResume = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation, presenter creation and initViews run
        // once per fragment instance, and later calls reuse the same views and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_message, null);
            // 创建当前fragment中的主持类。
            messageManager = ModelFactory.getInstance().createMessagePresenter();
            messageManager.attachView(getActivity(), this);// 绑定该fragment为该主持类的显示视图。
            initViews();// 初始化界面中的组建。
        }
        // 检查是否需要从父容器中移除rootView
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The kept rootView may still be attached to the previous container, and a view that has a
        // parent cannot be added again, so it is detached before it is returned.
        if (parent != null) {
            // 如果有父容器，则从其中移除rootView
            parent.removeView(rootView);
        }
        // loadData runs on every onCreateView, including when the existing view is reused.
        skipNextResume = true;
        loadData();// 请求数据。
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After super, getUserVisibleHint() equals isVisibleToUser, so this branch runs only when
        // the tab becomes visible and always passes true. Hiding the tab leaves the adapter's
        // editable state as it was.
        if (getUserVisibleHint() && adapter != null) {
            adapter.setEditable(isVisibleToUser);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化界面中的组建。
     */
    private void initViews() {
        initLoadingViews(rootView);
        listView = rootView.findViewById(R.id.mListView);
        findViewClickable(rootView, R.id.iv_spreadAdvertisingJob, true);
        findViewClickable(rootView, R.id.iv_searchContact, true);
        findViewClickable(rootView, R.id.ll_reply, true);
        communicatingText = (TextView) findViewClickable(rootView, R.id.tv_communicating, true);
        filterStatusText = (TextView) findViewClickable(rootView, R.id.tv_filterStatus, true);
        greetNumText = (TextView) findView(rootView, R.id.tv_greetNum);
        greetCardLayout = (RelativeLayout) findViewClickable(rootView, R.id.rl_greetCard, true);
        filterLayout = (RelativeLayout) findView(rootView, R.id.rl_messageFiltrate);
        tabTitleLayout = (RelativeLayout) findView(rootView, R.id.rl_messageTabTitle);
        // Both header rows stay hidden until showMessages receives its first result.
        filterLayout.setVisibility(View.GONE);// 设置为不显示。
        tabTitleLayout.setVisibility(View.GONE);// 设置为不显示。
        headPortraitLayout = (LinearLayout) findView(rootView, R.id.ll_headPortrait);
        replyImage = (ImageView) findView(rootView, R.id.iv_replyClickImg);
        jobTabIndicator = (TabIndicator) findView(rootView, R.id.ti_advertisingJob);
        redPointView = findView(rootView, R.id.view_communicatingRedPoint);
        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.srl_refreshChat);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.enp_base_color));
        // Tab taps go through selectJobTab, which checks the index against the presenter's recent
        // jobs before it changes the filter category.
        jobTabIndicator.setOnTabSelectedListener(idx -> selectJobTab(idx));// 设置选中招聘职位的tab项目的作用函数。
        jobTabIndicator.setSwipeRefreshLayout(refreshLayout);


        // 初始化listView。
        initListView();
    }

    /**
     * 初始化listView的作用函数。
     */
    private void initListView() {
        listView = rootView.findViewById(R.id.mListView);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new MessageListAdapter(getActivity(), messageManager);// 创建适配器。
        listView.setAdapter(adapter);
        // 下拉刷新。
        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh resets paging and keyword, then reloads with loadJobList(true),
            // while loadData and onLoadingRetry pass false.
            pageIndex = 1;
            keyword = "";
            messageManager.loadInteractionMessages();// 请求推荐的数据信息。
            messageManager.loadJobList(true);
        });
    }

    /**
     * 加载页面数据信息的作用函数。
     */
    private void loadData() {
        // Status 1 is the state set before a request, and onLoadingRetry uses it too. showMessages
        // later switches to 2 when there is data, or 3 with an empty-list or network message.
        if (!messageManager.hasMessages()) {
            updateTab(1, "");
        }
        messageManager.loadInteractionMessages();// 请求推荐的数据信息。
        messageManager.loadJobList(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_spreadAdvertisingJob) {
            // 处理点击投放职位的作用函数。
            String jsonStr = messageManager.getJobJsonWithReplyCount();// 获取显示的职位相关的信息。
            Intent spreadAdvertiseIntent = new Intent(getContext(), ChatScreenPositionActivity.class);// 创建投放职位的页面
            spreadAdvertiseIntent.putExtra("JOB_DATA_STR", jsonStr);
            startActivityForResult(spreadAdvertiseIntent, 259);
        } else if (id == R.id.iv_searchContact) {
            // 处理点击搜索联系人的作用函数。
            ChatSearchActivity.contactManager = messageManager.getChatSession();
            CommonUtils.startActivity(getActivity(), ChatSearchActivity.class);// 打开搜索页面
        }  else if (id == R.id.ll_reply || id == R.id.rl_greetCard) {
            // 处理智能回复，或者点击打招呼卡片，都转到快速处理的界面。
            Intent replyIntent = new Intent(getContext(), FastProcessingAutoChatActivity.class);
            // The selected tab index and the mention contacts go to the fast-processing screen.
            // RESULT_OK on request 260 resets the session.
            replyIntent.putExtra("key_select_job_position", selectedJobIndex);
            ArrayList<FastProcessContact> processContacts = new ArrayList<>();
            // Every mention contact is passed on. Contacts without cached info get an empty status
            // and job instead of being dropped.
            for (RecentContact contact: messageManager.getImManager().getMentionContacts()) {
                JobInfo info = messageManager.getChatSession().getContactInfo(contact.getContactId());
                if (info != null) {
                    processContacts.add(new FastProcessContact(contact.getContactId(), info.getStatus(), info.getCategory(), contact.getRecentMessageId()));
                } else {
                    processContacts.add(new FastProcessContact(contact.getContactId(), "", "", contact.getRecentMessageId()));
                }
            }
            replyIntent.putParcelableArrayListExtra("wait_process_contact_ids", processContacts);
            startActivityForResult(replyIntent, 260);
        } else if (id == R.id.tv_communicating) {
            // 处理切换沟通中筛选的作用函数。
            toggleCommunicating();
        } else if (id == R.id.tv_filterStatus) {
            // 显示筛选弹窗
            showFilterPopup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 258 refreshes regardless of the result.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            // Request 257 comes from the ChatActivity opened in applyFilter.
            messageManager.resetSession();
        } else if (requestCode == 258) {// 招聘秘书返回后的页面。
            messageManager.updateMessages(null, null);
            messageManager.refreshMessageList();// 更新招聘秘书的内容。
        } else if (requestCode == 259 && resultCode == Activity.RESULT_OK) {// 投放职位页面返回
            // A missing extra defaults to index 0, and selectJobTab ignores an index outside the
            // job list.
            if (intent != null) {
                selectJobTab(intent.getIntExtra("JOB_RESULT_INDEX", 0));
            }
        } else if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            messageManager.resetSession();
        }
    }

    /**
     * 切换沟通中的显示状态的作用函数。
     */
    private void toggleCommunicating() {
        if (getContext() == null) {
            return;
        }
        // The tag on communicatingText holds the toggle state. "1" means the communicating filter
        // (type 1) is on and any other value means off; turning it off passes -1 to clear the type
        // filter.
        if (TextUtils.equals("1", com.app.lorrera.utils.CommonUtils.getViewTag(communicatingText))) {
            communicatingText.setTag("0");
            communicatingText.setBackgroundResource(R.drawable.enp_shape_solid_f6f7f9_corners4);
            communicatingText.setTextColor(ContextCompat.getColor(getContext(), R.color.enp_color_base_font));
            messageManager.getImManager().setTypeFilter(-1);// 显示全部
        } else {
            communicatingText.setTag("1");
            communicatingText.setBackgroundResource(R.drawable.enp_shape_solid_blue_corners4);
            communicatingText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            messageManager.getImManager().setTypeFilter(1);// 获取沟通中的数据。
        }
    }

    /**
     * 设置选中招聘职位的tab项目的作用函数。
     * @param idx 职位的下标
     */
    private void selectJobTab(int idx) {
        // Accepts only 0 <= idx < length. With 3 jobs, idx 3 or -1 returns without changing the
        // selection, the filter or the indicator.
        if (idx < 0 || messageManager.getRecentJobs() == null || messageManager.getRecentJobs().length() == 0 || idx >= messageManager.getRecentJobs().length()) {
            return;
        }
        JSONObject job = messageManager.getRecentJobs().optJSONObject(idx);
        if (job == null) {
            return;
        }
        selectedJobIndex = idx;
        // The filter category is the job's job_id string. optString gives an empty string if the
        // key is missing.
        messageManager.getImManager().setCategory(job.optString("job_id"));
        jobTabIndicator.setSelectedTab(idx);
    }


    /**
     * 显示筛选条件的作用函数。
     */
    private void showFilterPopup() {
        // The popup is created on first use and kept. Its listener updates the contact filter and
        // then restyles filterStatusText from hasTypeFilter().
        if (filterPopup == null) {
            Activity activity = getActivity();
            if (activity != null) {
                filterPopup = new StatusSelectPopup(activity);
                // 选择意向状态后更新筛选
                filterPopup.setOnStatusSelectListener(types -> {
                    messageManager.getImManager().setSelectedTypes(types);// 设置状态筛选。
                    boolean hasTypeFilter = messageManager.getImManager().hasTypeFilter();
                    // 根据有没有过滤时显示颜色
                    filterStatusText.setBackgroundResource(hasTypeFilter ? R.drawable.enp_shape_solid_blue_corners4 : R.drawable.enp_shape_solid_f6f7f9_corners4);
                    filterStatusText.setTextColor(ContextCompat.getColor(activity, hasTypeFilter ? R.color.white : R.color.enp_color_base_font));
                });
            }
        }
        if (filterPopup.isShowing()) {
            filterPopup.dismiss();// 关闭
        } else {
            filterPopup.showBelow(filterStatusText);// 显示
        }
    }

    /**
     * 刷新打招呼卡片，人数超过10时显示，并显示最多7个头像。
     * @param todayGreetNum 打招呼的人数
     */
    private void refreshGreetCard(int todayGreetNum) {
        // The card appears only for more than 10 greetings: 11 shows it and 10 hides it.
        if (todayGreetNum > 10) {
            greetCardLayout.setVisibility(View.VISIBLE);// 显示打招呼卡片
            greetNumText.setText(MessageFormat.format("{0}人向你打招呼~", todayGreetNum));
            Glide.with(this)
                    .load(R.drawable.enp_reply_click)
                    .into(replyImage);
            // The avatars are rebuilt from scratch on each refresh, so repeated showMessages calls
            // do not stack old views.
            headPortraitLayout.removeAllViews();
            List<RecentContact> mentionContacts = messageManager.getImManager().getMentionContacts();// 获取打招呼的联系人
            // Draws at most the first seven mention contacts. Any further contacts are counted in
            // the number text but get no avatar.
            for (int i = 0; i < mentionContacts.size(); i++) {
                if (i >= 7) {
                    break;
                }
                RecentContact contact = mentionContacts.get(i);
                ImageView ivUserImg = new ImageView(getContext());
                // Each avatar is 20dp square, and every one after the first overlaps the previous
                // one by 7dp. Seven avatars therefore span 20 + 6 × 13 = 98dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(com.app.lorrera.utils.CommonUtils.dip2px(20), com.app.lorrera.utils.CommonUtils.dip2px(20));
                if (i > 0) {
                    params.leftMargin = -com.app.lorrera.utils.CommonUtils.dip2px(7);
                }
                ivUserImg.setLayoutParams(params);
                headPortraitLayout.addView(ivUserImg);
                // 获取用户头像并显示
                JobInfo jobInfo = messageManager.getChatSession().getContactInfo(contact.getContactId());
                // The default avatar is used when the session has no info for the contact or its
                // avatar URL is empty.
                if (jobInfo != null && !TextUtils.isEmpty(jobInfo.getAvatarUrl())) {
                    Glide.with(this)
                            .load(jobInfo.getAvatarUrl())
                            .transform(new CircleBorderTransform(getContext(), 2, Color.parseColor("#ffffff")))
                            .placeholder(R.mipmap.enp_chat_user_default)
                    .into(ivUserImg);
                } else {
                    ivUserImg.setImageResource(R.mipmap.enp_chat_user_default);
                }
            }
        } else {
            greetCardLayout.setVisibility(View.GONE);// 隐藏
        }
    }

    @Override
    public void showJobList(JSONArray jobs) {
        if (jobs != null && jobs.length() > 0) {
            ArrayList<String> stations = new ArrayList<>(jobs.length());
            for (int i = 0; i < jobs.length(); i++) {
                // Titles longer than 8 characters are cut to their first 8 plus "..". A
                // 10-character station name becomes 8 characters followed by "..".
                String station = jobs.optJSONObject(i).optString("station");
                if (station.length() > 8) {
                    station = station.substring(0, 8) + "..";
                }
                stations.add(station);
            }
            // Titles are replaced only when the list differs, so an identical job list does not
            // reset the indicator. After a change, selectedJobIndex is selected again.
            if (!stations.equals(jobTabIndicator.getTabTitles())) {
                jobTabIndicator.setTabTitles(stations);
                jobTabIndicator.setSelectedTab(selectedJobIndex);
            }
        }
    }

    @Override
    public void onLoadingRetry() {
        // Shows the loading state again and repeats the two requests made by loadData.
        updateTab(1, "");
        messageManager.loadInteractionMessages();// 重新请求。
        messageManager.loadJobList(false);
        super.onLoadingRetry();
    }

    @Override
    public void updateTab(int status, String errorMessage) {
        setLoadingState(status, listView, errorMessage);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void showErrorMessage(String message) {
        keyword = message;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void applyFilter(HashMap<String, String> targetData) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("param_map", targetData);// 传入数据信息
        startActivityForResult(intent, 257);
    }

    @Override
    public void showMessages(List<Object> datas) {
        // Once any result arrives, the header rows are shown, and the refresh spinner stops
        // whether or not data came back.
        tabTitleLayout.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        // 判断这个数据是否存在，然后确认适配器的刷新操作
        if (datas != null && datas.size() > 0) {
            MainActivity.instance.refreshBadges(2);// 更新消息提示红点信息
            updateTab(2, "");
            adapter.setData(datas, pageIndex);
        } else if (!messageManager.getImManager().hasActiveFilter()) {
            AppConfig.p2pUnreadCount = 0;
            AppConfig.unreadMessageCount = 0;
            MainActivity.instance.refreshBadges(2);
            updateTab(3, CommonUtils.isNetworkAvailable() ? "暂无信息" : "网络不给力，请稍后再试");
        } else {
            updateTab(3, CommonUtils.isNetworkAvailable() ? "暂无信息" : "网络不给力，请稍后再试");
        }
        // The communicating count and the greeting card are updated from the contact filter even
        // when the list is empty.
        ChatContactFilter filter = messageManager.getImManager();
        redPointView.setVisibility(View.GONE);
        communicatingText.setText(MessageFormat.format("沟通中 {0}", filter.getPrimaryCount()));
        refreshGreetCard(filter.getMentionCount());
        Log.d(TAG, "slin adapterNotifyData: " + (datas != null ? datas.size() : datas));
    }

    @Override
    public void showError(String which) {
        // The secretary screen gets the "which" value. Request 258 refreshes the messages on any
        // result code.
        Intent intent = new Intent(getActivity(), RecruitSecretaryActivity.class);
        intent.putExtra("which", which);
        startActivityForResult(intent, 258);
    }

    @Override
    public void addP2PContacts(List<RecentContact> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            RecentContact contact = contacts.get(i);
            // Only P2P sessions are added to the chat session; other session types are skipped.
            if (contact.getSessionType() == SessionTypeEnum.P2P) {
                messageManager.getChatSession().addContact(contact);
            }
        }
    }

    @Override
    public void onEvent(Object o) {
        // Receives read receipts from the observer registered through observeReceipts in onResume.
        // The event object is cast to a list of MessageReceipt.
        markReceiptsRead((List<MessageReceipt>)o);// 阅读回执
    }

    public void markReceiptsRead(List<MessageReceipt> messageReceipts) {
        messageManager.getChatSession().onReceiptsReceived(messageReceipts);
    }

    public void saveRecentContacts(List<RecentContact> contacts) {
        messageManager.getChatSession().loadContacts(contacts);
    }

    @Override
    public void onContactsUpdated(Object o) {
        // The contact-update payload is cast to a list of RecentContact and loaded into the chat
        // session.
        saveRecentContacts((List<RecentContact>)o);
    }

    @Override
    public void onDestroy() {
        // The contact filter's worker thread ends with the tab that made it.
        if (messageManager != null) messageManager.getImManager().release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message listener is skipped on the first resume after onCreateView and added on
        // later resumes. The contact listener and the receipt observer are registered on every
        // resume.
        if (!skipNextResume) {
            ChatEventCenter.getInstance().addMessageListener((ChatEventCenter.MessageListener) this);
        }
        skipNextResume = false;
        ChatEventCenter.getInstance().addContactListener((ChatEventCenter.ContactListener) this);// 设置为this
        ChatEventCenter.getInstance().observeReceipts(this, true);// 注册观察者对象
    }

    @Override
    public void onStop() {
        super.onStop();
        // Observers are removed only while the app is not in the background. removeObservers
        // acts on the whole event center, not only on this fragment.
        if (!ActivityTracker.getInstance().inBackground) {
            ChatEventCenter.getInstance().removeObservers();// 注销观察者
            ChatEventCenter.getInstance().observeReceipts(this, false);// 注销本页面的观察者
        }
    }
}
