package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.RecentContactManager;
import com.app.lorrera.widget.HighlightTextView;
import com.app.lorrera.widget.TextHighlighter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;

import com.app.lorrera.model.ChatContactRelative;

/**
 * Lists recent chat sessions matching a search keyword, highlighting it in the title, content and
 * company line.
 */
public class ChatSearchAdapter extends BaseQuickAdapter {

    private int avatarSize = 0;
    private Activity activity;
    private RecentContactManager contactInfoCache;
    private String keyword = "";

    public ChatSearchAdapter(Activity activity, RecentContactManager contactInfoCache) {
        super(R.layout.fragment_message_left_item, new ArrayList<RecentContact>());
        this.activity = activity;
        this.contactInfoCache = contactInfoCache;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindContact(baseViewHolder, (RecentContact) o);
    }

    protected void bindContact(BaseViewHolder holder, RecentContact item) {
        // 获取红点数目
        int count = item.getUnreadCount();
        String title = "";
        String imgUrl = "";
        String userID = item.getContactId();
        // Reset to the default head first because views are recycled. It is replaced only when an
        // avatar URL is known.
        holder.setImageResource(R.id.iv_head, R.mipmap.chat_user_default);
        holder.setText(R.id.tv_time, CommonUtils.formatTime(item.getTime()));

        // Name and avatar come from the NIM user info. Without it, the sender nick is used only
        // when the last message came from the contact itself; otherwise the title stays empty.
        NimUserInfo imUserInfo = NIMClient.getService(UserService.class).getUserInfo(userID);
        if (imUserInfo != null) {
            imgUrl = imUserInfo.getAvatar();
            title = imUserInfo.getName();
        } else if (item.getFromAccount().equals(userID)) {
            title = item.getFromNick();
        }
        HighlightTextView contentTv = holder.getView(R.id.tv_content);
        // Computed once from the first bound content view and reused for every row: half the
        // content text size converted to dp.
        if (avatarSize == 0) {
            avatarSize = CommonUtils.pxToDp(contentTv.getTextSize()) / 2;
        }

        contentTv.setHighlightText(TextHighlighter.getInstance().highlight(activity, item.getContent(), avatarSize), keyword);
        holder.<HighlightTextView>getView(R.id.tv_title).setHighlightText(title, keyword);

        /**头像*/
        RoundedImageView ivHead = holder.getView(R.id.iv_head);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().loadImage(activity, imgUrl, ivHead, R.mipmap.chat_user_default);
        }

        ChatContactRelative contactRelative = contactInfoCache.getSession(item.getContactId());
        if (contactRelative != null) {
            HighlightTextView companyTv = holder.getView(R.id.tv_companyName);
            // With both parts present the line reads "company • station". With one missing, the
            // other is shown alone; with both missing, the text is empty.
            if (!TextUtils.isEmpty(contactRelative.getCompanyNames()) && !TextUtils.isEmpty(contactRelative.getHrStation())) {
                companyTv.setHighlightText(MessageFormat.format("{0} \u2022 {1}",
                        contactRelative.getCompanyNames(), contactRelative.getHrStation()), keyword);
            } else {
                companyTv.setHighlightText(MessageFormat.format("{0}{1}",
                        TextUtils.isEmpty(contactRelative.getCompanyNames()) ? "" : contactRelative.getCompanyNames(),
                        TextUtils.isEmpty(contactRelative.getHrStation()) ? "" : contactRelative.getHrStation()), keyword);
            }
            companyTv.setVisibility(View.VISIBLE);
        }
        /** 未读信息*/
        TextView tvUnRead = holder.getView(R.id.tv_unReadCount);
        setUnreadCount(tvUnRead, count);
    }

    private void setUnreadCount(TextView tvUnread, int count) {
        // Counts from 1 to 99 are shown as the number, 100 and above as "99+", and zero or less
        // hides the badge.
        if (count > 0) {
            tvUnread.setVisibility(View.VISIBLE);
            if (count <= 99) {
                tvUnread.setText(String.valueOf(count));
            } else {
                tvUnread.setText("99+");
            }
        } else {
            tvUnread.setVisibility(View.GONE);
            tvUnread.setText("");
        }
    }

    /**
     * Does not redraw. Only rows bound afterwards use the new keyword.
     */
    public void setKeyword(String mKeyWord) {
        keyword = mKeyWord;
    }

    public void setContactInfoCache(RecentContactManager contactInfoCache) {
        this.contactInfoCache = contactInfoCache;
    }
}
