/*
 * Greets a batch of pending contacts handed over by a previous screen, a few at a time, and lists
 * the chats the server returns. The intent supplies the contacts, and their absence finishes the
 * screen, plus a starting tab; the contacts are indexed by account id for the adapter and for
 * sendHello. loadJobList fetches job tabs, with a "全部" entry first. Picking a tab, directly or via
 * PositionSelectionActivity, sets jobFlag and restarts paging, and pull-up loads the next page.
 * Each page takes up to three matching contacts from a cursor over the pending list, and every
 * returned person not yet greeted is sent that contact's prepared IM message exactly once.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.FastProcessChatAdapter;
import com.app.lorrera.widget.SListView;
import com.app.lorrera.widget.TabIndicator;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速处理页面，向待处理的联系人批量打招呼
 */
public class FastProcessingAutoChatActivity extends BaseActivity {
    private RelativeLayout releaseLayout;    //发布职位
    private TabIndicator tabIndicator;        //顶部Tab
    private TextView countText;        //人数
    private SListView listView;        //列表
    private FastProcessChatAdapter adapter;
    /**
     * Request code for the position selector, checked again in onActivityResult.
     */
    private int requestCode = 256;

    /**
     * Accumulates chat items across pages and is cleared only when page 1 succeeds.
     */
    private List<JSONObject> chatList = new ArrayList<>();//聊天记录的集合
    /**
     * Reused by every page request; each call overwrites all four keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Starts at 1 and is reset to 1 on a tab switch; at 1, buildBatchIds rewinds the contact
     * cursor.
     */
    private int pageNo = 1;
    /**
     * Sent as "updateflag": empty for a fresh first page, then taken from the page-1 response
     * "time" and reused for later pages.
     */
    private String updateTime = "";
    /**
     * An empty value means all contacts; otherwise only contacts whose job id equals it are
     * batched.
     */
    private String jobFlag = "";

    private int selectedTab = 0;//选中第几个
    private JSONArray jobList = null; //职位列表
    private List<FastProcessContact> contactsWaitSend = new ArrayList<>(); //待处理的联系人
    private Map<String, FastProcessContact> contactIdMap = new HashMap<>();//key=id  value=发送消息的model

    /**
     * Ids are only ever added here, so switching tabs never greets anyone twice, and the pending
     * count is the contact total minus this map's size.
     */
    private Map<String, String> sendedIdMap = new HashMap<>(); //已发送过消息的用户id
    private List<String> cardIds = new ArrayList<>();

    /**
     * Cursor into contactsWaitSend; it advances past every contact examined, matching or not, and
     * drives the hasMore flag.
     */
    private int index = 0; //已遍历到的联系人位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_fast_processing_auto_chat);

        readSelectedPosition();
        initViews();
        initData();
    }

    private void readSelectedPosition() {
        Intent intent = getIntent();
        if (intent != null) {
            //接收到快速处理的Activity中传来的数据
            selectedTab = intent.getIntExtra("key_select_job_position", 0);
        }
    }

    private void initViews() {
        initLoadingViews();
        findViewClickable(R.id.iv_back, true);
        findViewClickable(R.id.iv_spreadAdvertisingJobTop, true);

        releaseLayout = (RelativeLayout) findView(R.id.rl_releasePositionTop);
        tabIndicator = (TabIndicator) findView(R.id.ti_advertisingJobTop);
        countText = (TextView) findView(R.id.tv_number);//人数
        listView = (SListView) findView(R.id.listView);
        adapter = new FastProcessChatAdapter(this);
        listView.setAdapter(adapter);
        listView.setDisableMoreThanOneScreen(true);
        listView.setUpPullRefreshListener(new SListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // pageNo is raised before loading so the batch continues from the cursor instead
                // of rewinding.
                pageNo++;
                loadChatPage();
            }
        });

        releaseLayout.setVisibility(View.VISIBLE);

        tabIndicator.setOnTabSelectedListener(new TabIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tabPosition) {
                selectJobTab(tabPosition);
            }
        });
    }

    private void initData() {
        //从快速处理页面传过来的参数
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<FastProcessContact> fastContactIds = intent.getParcelableArrayListExtra("wait_process_contact_ids");
            if (fastContactIds == null) {
                // Without a contact list there is nothing to greet, so the screen closes and
                // neither the loading state nor the job list is started.
                finish();
                return;
            }
            this.contactsWaitSend = fastContactIds; //发送消息的集合
            contactIdMap.clear();
            for (FastProcessContact contact : contactsWaitSend) {
                // A repeated account id keeps the last contact with that id.
                contactIdMap.put(contact.getAccountId(), contact);
            }
            adapter.setContacts(contactIdMap, cardIds);
            countText.setText(contactsWaitSend.size() - sendedIdMap.size() + "人待处理");
        }
        setLoadingState(1, null, "");
        loadJobList();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_spreadAdvertisingJobTop:
                // The selector opens only after the job list has loaded.
                if (jobList != null && jobList.length() > 0) {
                    Intent intent = new Intent(this, PositionSelectionActivity.class);
                    intent.putExtra("apiName", "selectMyOwnData");
                    intent.putExtra("select_data_list_str", jobList.toString());
                    startActivityForResult(intent, requestCode);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // This value is replaced by selectJobTab with the job_id at the returned position
                // whenever that position is valid.
                jobFlag = data.getStringExtra("jobFlag");
                int position = data.getIntExtra("position", 0);

                selectJobTab(position);
            }
        }
    }

    /**
     * Collects up to three account ids from the cursor onward. With 7 contacts and no job filter,
     * page 1 yields ids 0-2 (index 3), page 2 ids 3-5 (index 6) and page 3 id 6 (index 7), after
     * which hasMore is false. With a filter matching only contacts 2, 4 and 5 out of 5, page 1
     * examines all five and returns three ids. The result is an empty string when nothing matches.
     */
    private String buildBatchIds() {
        if (pageNo == 1) {
            index = 0;
        }
        List<String> batchIds = new ArrayList<>();
        for (int i = index; i < contactsWaitSend.size(); i++) {
            index++;
            FastProcessContact processModel = contactsWaitSend.get(i);
            String id = processModel.getAccountId();
            //未选职位时全部加入，否则只加入该职位的联系人
            if (TextUtils.isEmpty(jobFlag)) {
                batchIds.add(id);
            } else if (TextUtils.equals(jobFlag, processModel.getJobId())) {
                batchIds.add(id);
            }

            //每批最多3人
            int batchCount = 3;
            if (batchIds.size() == batchCount) {
                break;
            }
        }

        return TextUtils.join(",", batchIds);
    }

    private void loadChatPage() {
        String accountIds = buildBatchIds();
        requestParams.put("page_pageno", pageNo + "");
        // The page size of 3 matches the batch size in buildBatchIds.
        requestParams.put("page_pagesize", "3");

        requestParams.put("updateflag", updateTime);

        requestParams.put("person_account_ids", accountIds);
        NetWorkRequestUtils.request(this, "chat_fast_hello", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        // A page-1 response resets the list and captures the server time that
                        // later pages send back.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateTime = jsonObject.optString("time");
                            chatList.clear();
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (null != jsonArray) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                String personId = item.optString("person_account");

                                // A person is greeted only the first time they appear, but their
                                // item is added to the list every time.
                                if (!sendedIdMap.containsKey(personId)) {
                                    sendedIdMap.put(personId, "1");
                                    sendHello(personId); //根据投递的PersonId 发送消息
                                }
                                chatList.add(item);
                            }
                        }
                    }

                    boolean hasMore = false;
                    // More pages are offered while the cursor has not reached the end of the
                    // pending list, whatever the server returns.
                    if (index < contactsWaitSend.size()) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    listView.onLoadFinished(success, hasMore);

                    // Existing items stay visible after a failed page, with a toast; an empty list
                    // shows the empty state, with the server message on failure.
                    if (chatList.size() > 0) {
                        setLoadingState(2, null, "");
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {
                        String msg;
                        if (success) {
                            msg = "暂无信息";
                        } else {
                            msg = jsonObject.optString("msg");
                        }
                        setLoadingState(3, null, msg);
                    }

                } catch (Exception e) {

                    // Any exception shows the empty state, and the finally block still refreshes
                    // the adapter and the pending count.
                    setLoadingState(3, null, "对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                } finally {
                    adapter.setItems(chatList);
                    countText.setText(contactsWaitSend.size() - sendedIdMap.size() + "人待处理");
                }
            }
        });
    }

    @Override
    public void setLoadingState(int status, View dataView, String msg) {
        // Always passes listView as the data view, whatever view the caller gives.
        super.setLoadingState(status, listView, msg);
    }


    //点击职位切换。
    private void selectJobTab(int position) {
        // Negative or out-of-range positions, or an unloaded job list, leave the state untouched;
        // tab 0 carries an empty job_id, so selecting it clears the filter.
        if (position >= 0) {
            if (jobList == null || jobList.length() == 0) {
                return;
            }

            if (position >= jobList.length()) {
                return;
            }

            JSONObject job = jobList.optJSONObject(position);
            if (job != null) {
                jobFlag = job.optString("job_id");
                selectedTab = position;

                tabIndicator.setSelectedTab(position);
                this.setLoadingState(1, null, "");
                pageNo = 1;
                updateTime = "";
                this.loadChatPage();
            }
            //只在第一个Tab显示人数
            countText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 加载职位标签，第一个为全部
     */
    private void loadJobList() {
        // The job list is fetched only once; later calls return while it holds entries.
        if (jobList != null && jobList.length() > 0) {
            //不添加重复数据
            return;
        }
        NetWorkRequestUtils.request(this, "chat_job_list", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray array = jsonObject.optJSONArray("data");  //标签请求的数据
                        // The "全部" item goes first so that jobList positions line up with the tab
                        // titles, which also start with "全部".
                        jobList = createAllJobItem(); //第一项为全部
                        if (array != null && array.length() > 0) {
                            ArrayList<String> titles = new ArrayList<>(array.length());
                            titles.add("全部");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                jobList.put(item);

                                String station = item.optString("station");
                                // Long titles are cut to 8 characters followed by ".."; a
                                // 10-character station shows its first 8 characters plus "..".
                                if (station.length() > 8)
                                    station = station.substring(0, 8) + "..";
                                titles.add(station);
                            }

                            // Tabs are rebuilt and reselected only when the titles change, so
                            // identical data does not reset the selection.
                            if (!titles.equals(tabIndicator.getTabTitles())) {
                                //第一个是全部、设置标签
                                tabIndicator.setTabTitles(titles);
                                tabIndicator.setSelectedTab(selectedTab);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 向联系人发送快速打招呼消息
     */
    private void sendHello(final String accountId) {
        // Ids returned by the server that are not among the pending contacts are skipped; a sent
        // message is stored under the account id and that contact is refreshed.
        FastProcessContact model = contactIdMap.get(accountId);
        if (model != null) {
            IMMessage message1 = model.getMessage();
            ChatEventCenter.getInstance().sendMessage(message1, new ChatEventCenter.SendMsgCallback() {
                @Override
                public void onSent(IMMessage message) {
                    if (message != null) {
                        ChatEventCenter.getInstance().addMessage(accountId, message);
                        ChatEventCenter.getInstance().refreshContact(accountId);
                    }
                }
            });
        }
    }

    //生成只含“全部”一项的职位列表
    private JSONArray createAllJobItem() {
        // Holds only the "全部" entry with an empty job_id and returns null if building it throws.
        try {
            JSONArray jobs = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("station", "全部");
            object.put("job_id", "");
            jobs.put(object);
            return jobs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }
}
