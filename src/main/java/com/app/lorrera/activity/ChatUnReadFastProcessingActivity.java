/*
 * Lists the passed unread contacts in a BaseQuickAdapter built inline. Tapping a row removes it
 * from the adapter data and opens its chat. The title button clears the unread count of every
 * contact still listed, sets RESULT_OK and closes.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.model.UnReadFastContact;
import com.app.lorrera.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

/**
 * The unread chats handed over as "chatUnReadMessageData": a row opens its chat, "全部已读" marks
 * them all read. The caller reloads its sessions whatever the result.
 */
public class ChatUnReadFastProcessingActivity extends BaseActivity {

    private BaseQuickAdapter<UnReadFastContact, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_unread_fast_processing);
        initTitleBar();
        setTitle("极速处理");
        setTitleRight(true, "全部已读");
        ArrayList<UnReadFastContact> contacts = getIntent().getParcelableArrayListExtra("chatUnReadMessageData");
        adapter = new BaseQuickAdapter<UnReadFastContact, BaseViewHolder>(R.layout.fragment_message_left_item,
                contacts == null ? new ArrayList<>() : contacts) {
            @Override
            protected void convert(BaseViewHolder holder, UnReadFastContact item) {
                holder.setText(R.id.tv_title, item.contactName);
                holder.setText(R.id.tv_content, item.content);
                holder.setText(R.id.tv_time, CommonUtils.formatTime(item.time));
                // The HR station is added after a bullet only when it is present.
                holder.setText(R.id.tv_companyName, TextUtils.isEmpty(item.hrStation) ? item.companyNames
                        : item.companyNames + " \u2022 " + item.hrStation);
                // Counts above 99 are capped for display: 150 shows "99+", while 99 shows "99".
                holder.setText(R.id.tv_unReadCount, item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
            }
        };
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // The row is removed before the chat opens, so it is gone when the user returns. This
            // screen does not clear its unread count.
            UnReadFastContact contact = adapter.getData().remove(position);
            adapter.notifyDataSetChanged();
            CommonUtils.startActivity(this, ChatActivity.class, "im_targetUserId", contact.contactId);
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTitleRightClick() {
        // Only contacts still in the list are cleared; the ones opened from a tap were already
        // removed.
        for (UnReadFastContact contact : adapter.getData()) {
            // Each remaining contact is cleared as a one-to-one P2P session.
            NIMClient.getService(MsgService.class).clearUnreadCount(contact.contactId, SessionTypeEnum.P2P);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
