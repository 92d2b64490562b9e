/*
 * Shows the stored messages of one type, chosen by the "type" int extra, and clears that type's
 * unread count in the saved user data. onCreate reads the type, sets the title and list, then
 * loads the messages from a local file. Types 1 to 4 have titles. Any other value, an empty file,
 * or the default 0 closes the screen. Leaving through back or the title-bar back button sets
 * RESULT_OK with the same type, so the caller knows which type was read.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.AssistantMessageAdapter;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageDetailActivity extends BaseActivity {

    private int messageType;
    private XListView listView;
    private AssistantMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_want_assistant);
        initData();
        loadUnreadMessages();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Defaults to 0 when the extra is missing; loadUnreadMessages then finishes at once.
        messageType = getIntent().getIntExtra("type", 0);
        initTitleBar();
        setTitle(getTitleByType());
        initView();
    }

    /**
     * 视图初始化
     */
    private void initView() {
        listView = findViewById(R.id.listView);
        adapter = new AssistantMessageAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 根据消息类型，获取页面标题
     */
    private String getTitleByType() {
        // Any value other than 1 to 4 calls finish() and returns an empty title.
        if (messageType == 4) {
            return "云帆客服消息";
        } else if (messageType == 3) {
            return "系统通知";
        } else if (messageType == 1) {
            return "求职小秘书";
        } else if (messageType == 2) {
            return "兼职小秘书";
        }
        finish();
        return "";
    }

    /**
     * 加载消息列表，并将该类型的未读数清零
     */
    private void loadUnreadMessages() {
        if (messageType == 0) {
            finish();
            return;
        }
        String secretaryData = FileUtils.readTextFile(AppPaths.getSecretaryFilePath(messageType));
        // A missing or empty message file closes the screen instead of showing an empty list.
        if (TextUtils.isEmpty(secretaryData)) {
            finish();
        } else {
            try {
                JSONArray array = new JSONArray(secretaryData);
                adapter.setData(array, messageType);

                String currentUserData = UserPrefs.getCurrentUserData();
                if (!TextUtils.isEmpty(currentUserData)) {
                    JSONArray userArray = new JSONArray(currentUserData);
                    // Finds the first entry whose "type" text equals the type, for example 3
                    // matching "3", and zeroes only that entry. The array is saved back whether or
                    // not a match was found.
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject object = userArray.optJSONObject(i);
                        if (String.valueOf(messageType).equals(object.optString("type"))) {
                            object.put("unReadCount", 0);// 清除通知数量
                            break;
                        }
                    }
                    UserPrefs.setCurrentUserData(userArray.toString());
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        returnResult();
    }

    @Override
    public void onBackPressed() {
        // super is not called here; returnResult sets the result first and then finishes.
        returnResult();
    }

    private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra("type",messageType);
        SystemMessageDetailActivity.this.setResult(RESULT_OK,intent);
        finish();
    }
}
