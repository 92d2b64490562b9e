package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.JobInfo;
import com.lorrera.recruit.utils.ChatContactManager;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.widget.TextHighlighter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;

/**
 * 最近联系人列表适配器
 */

public class ChatSearchAdapter extends BaseQuickAdapter<RecentContact, BaseViewHolder> {


    private ChatContactManager contactCache;
    private Activity context;

    private int textHalfSize = 0;


    public ChatSearchAdapter(Activity context, ChatContactManager contactCache) {
        super(R.layout.enp_fragment_message_left_item, new ArrayList<RecentContact>());
        this.context = context;
        this.contactCache = contactCache;
    }

    /**
     * All rows share one layout, so every bind goes through convertContact.
     */
    @Override
    protected void convert(BaseViewHolder helper, RecentContact item) {
        convertContact(helper, item);
    }


    /**
     * 最近联系人项刷新
     */
    protected void convertContact(BaseViewHolder helper, RecentContact recent) {
        int unreadCount = recent.getUnreadCount();
        //最近联系人的对话图标
        helper.setImageResource(R.id.iv_header, R.mipmap.enp_chat_user_default);
        //最近对话的时间
        helper.setText(R.id.tv_time, CommonUtils.formatTime(recent.getTime()));

        String contactId = recent.getContactId();

        //最近对话的昵称
        String name = "";
        String headerUrl = "";
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(contactId);
        if (userInfo != null) {
            headerUrl = userInfo.getAvatar();
            name = userInfo.getName();
        } else {
            // Without cached user info, the nick is used only when the last message came from the
            // contact; otherwise the name stays "".
            if (recent.getFromAccount().equals(contactId)) {
                name = recent.getFromNick();
            }
        }

        final TextView contentTextView = helper.getView(R.id.tv_content);
        // Computed once on the first bind and reused, on the assumption that every row's content
        // view has the same text size.
        if (textHalfSize == 0) {
            textHalfSize = CommonUtils.pxToSp(contentTextView.getTextSize()) / 2;
        }
        contentTextView.setText(TextHighlighter.getInstance().highlight(context, recent.getContent(), textHalfSize));
        helper.setText(R.id.tv_name, name);
        //设置头像
        RoundedImageView roundedImageView = helper.getView(R.id.iv_header);
        if (!TextUtils.isEmpty(headerUrl)) {
            ImageLoader.getInstance().display(context, headerUrl, roundedImageView, R.mipmap.enp_chat_user_default);
        }

        JobInfo jobInfo = contactCache.getContactInfo(recent.getContactId());
        if (jobInfo != null) {
            helper.setText(R.id.tv_jobName, jobInfo.getJobName());
        }


        TextView tv_newMegNum = helper.getView(R.id.tv_newMegNum);
        setUnreadBadge(tv_newMegNum, unreadCount);

    }


    /**
     * Counts above 99 show "99+". Zero or negative hides the badge and clears its text.
     */
    private void setUnreadBadge(TextView mUnreadTextView, int unreadCount) {
        if (unreadCount > 0) {
            mUnreadTextView.setVisibility(View.VISIBLE);
            if (unreadCount > 99) {
                mUnreadTextView.setText("99+");
            } else {
                mUnreadTextView.setText(String.valueOf(unreadCount));
            }
        } else {
            mUnreadTextView.setVisibility(View.GONE);
            mUnreadTextView.setText("");
        }

    }


    public void setContactCache(ChatContactManager contactCache) {
        this.contactCache = contactCache;
    }


}
