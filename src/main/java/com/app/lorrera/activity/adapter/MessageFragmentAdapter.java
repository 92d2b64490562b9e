/*
 * Shows chat sessions and system notices in one swipe-to-delete message list. Each item is either
 * a RecentContact from the NIM SDK or a JSONObject system message, and bindDefaultViewHolder
 * branches on that to fill the title, avatar, content, time and unread badge. It then wires the
 * delete and open clicks. Both clicks subtract the row's unread count from the static counters in
 * ApiUrlBuilder before asking MainActivity to refresh its badges. When a contact's user info is
 * not cached, loadUserInfo fetches it and rebinds every row once it arrives.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.SystemMessageDetailActivity;
import com.app.lorrera.model.ChatContactRelative;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DateUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.NimManager;
import com.app.lorrera.widget.TextHighlighter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageFragmentAdapter extends BaseRecyclerViewAdapter {
    /**
     * Holds chat and system rows side by side. Any entry that is not a RecentContact is cast to
     * JSONObject, and a failed cast ends in the catch at the end of the bind.
     */
    private List<Object> items = new ArrayList();
    private Activity activity;
    private MessageFragment fragment;
    /**
     * Shared by all rows and passed to the highlighter as the content length limit. Each
     * MessageViewHolder sets it to half its content text size in dp, using integer division, so
     * 14dp gives 7. Holders are created before any bind, so binding never reads the initial 0.
     */
    private int textMaxLength = 0;

    public MessageFragmentAdapter(Activity activity, MessageFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row.
     */
    public void setData(List<Object> data) {
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected BaseRecyclerViewAdapter.DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new MessageViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_message_item, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(BaseRecyclerViewAdapter.DefaultViewHolder viewHolder, int position, int dataPosition) {
        final MessageViewHolder holder = (MessageViewHolder) viewHolder;
        // These stay empty for system rows and are only read by the chat branches of the click
        // handlers below.
        String targetId = "";
        String targetName = "";
        String targetAvatar = "";
        // Set to 0 for chat rows and to the JSON "type" for system rows. Both click handlers test
        // it against 0 to choose between the chat path and the system path.
        final int type;
        int count = 0;
        try {
            if (items.get(dataPosition) instanceof RecentContact) {
                final RecentContact contact = (RecentContact) items.get(dataPosition);
                String accId = contact.getContactId();
                targetId = accId;

                // This is a local cache lookup, and it returns null when the SDK has no info
                // stored for this account yet.
                NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(accId);
                if (userInfo != null) {
                    targetName = userInfo.getName();
                    targetAvatar = userInfo.getAvatar();
                } else {
                    //这里可能userInfo不全
                    if (contact.getFromAccount().equals(accId)) {
                        // Only when the last message came from the contact is the sender's nick
                        // known to be theirs; otherwise the title stays empty until the fetch
                        // below completes.
                        targetName = contact.getFromNick();
                    }

                    // A successful fetch calls notifyDataSetChanged, so this bind runs again and
                    // the lookup above then finds the user.
                    loadUserInfo(accId);
                }
                // The default image goes in first because a recycled holder may still show another
                // row's avatar. The tag records which URL this view now expects.
                holder.avatarView.setImageResource(R.mipmap.chat_user_default);
                if (!TextUtils.isEmpty(targetAvatar)) {
                    holder.avatarView.setTag(targetAvatar);
                    ImageLoader.getInstance().loadImageCached(activity, targetAvatar, holder.avatarView,
                            R.mipmap.chat_user_default, true);
                } else {
                    holder.avatarView.setTag("");
                }
                holder.titleView.setText(targetName);

                SpannableString displayMsg = TextHighlighter.getInstance().highlight(activity, contact.getContent(), textMaxLength);
                holder.contentView.setText(displayMsg);
                type = 0;
                count = contact.getUnreadCount();

                // Session data kept by the fragment, keyed by contact id. It supplies the company,
                // position, read flag and job id used below.
                ChatContactRelative sessionContact = fragment.getSessionManager().getSession(contact.getContactId());
                if (sessionContact != null) {
                    //有公司名和职位，显示公司名和职位；没有公司名或没有职位，显示其中一个
                    if (!TextUtils.isEmpty(sessionContact.getCompanyNames()) && !TextUtils.isEmpty(sessionContact.getHrStation()))
                        holder.companyView.setText(MessageFormat.format("{0} • {1}", sessionContact.getCompanyNames(), sessionContact.getHrStation()));
                    else {
                        // When only one of the two is present, the other formats as an empty
                        // string, so a company "ABC" with no position shows just "ABC" without the
                        // separator.
                        holder.companyView.setText(MessageFormat.format("{0}{1}",
                                TextUtils.isEmpty(sessionContact.getCompanyNames()) ? "" : sessionContact.getCompanyNames(),
                                TextUtils.isEmpty(sessionContact.getHrStation()) ? "" : sessionContact.getHrStation()));
                    }
                    holder.companyView.setVisibility(View.VISIBLE);
                    //小红点只有当未读时才显示
                    holder.unreadDot.setVisibility(sessionContact.getHasRead() ? View.GONE : View.VISIBLE);
                } else {
                    holder.companyView.setVisibility(View.GONE);
                    holder.unreadDot.setVisibility(View.GONE);
                }
                holder.timeView.setText(CommonUtils.formatTime(contact.getTime()));

                if (sessionContact != null) {
                    // The avatar opens the job detail with request code 262 only when session data
                    // exists. The listener is cleared otherwise so a recycled holder does not keep
                    // an old target.
                    holder.avatarView.setOnClickListener(view -> JobDetailSlideActivity.startChatJob(fragment, sessionContact.getJobId(), accId, 262));
                } else {
                    holder.avatarView.setOnClickListener(null);
                }
            } else {
                // system message
                JSONObject message = (JSONObject) items.get(dataPosition);
                // Values 1 to 4 each pick a fixed title and icon, and the avatar tag holds the
                // negated type in place of an avatar URL.
                type = message.optInt("type");
                String content = message.optString("content");
                count = message.optInt("unReadCount");
                String time = message.optString("date");
                holder.contentView.setText(content);

                if (type == 1) {
                    holder.titleView.setText("求职小秘书");
                    holder.avatarView.setTag("-1");
                    holder.avatarView.setImageResource(R.mipmap.news_recruit_icon);
                } else if (type == 2) {
                    holder.titleView.setText("兼职小秘书");
                    holder.avatarView.setTag("-2");
                    holder.avatarView.setImageResource(R.mipmap.news_part_time_icon);
                } else if (type == 3) {
                    holder.titleView.setText("系统通知");
                    holder.avatarView.setTag("-3");
                    holder.avatarView.setImageResource(R.mipmap.news_notice_icon);
                } else if (type == 4) {
                    holder.titleView.setText("星云客服");
                    holder.avatarView.setTag("-4");
                    holder.avatarView.setImageResource(R.mipmap.news_service_icon);
                }
                // Today's messages show only the time part, yesterday's show 昨天, and older ones
                // show the date part; see formatDate.
                holder.timeView.setText(formatDate(time));

                //系统消息无需小红点
                holder.unreadDot.setVisibility(View.GONE);
                holder.companyView.setVisibility(View.GONE);
                holder.avatarView.setOnClickListener(null);
            }

            // From 1 to 99 the badge shows the number on a round background, and above that it
            // shows "99+" on an ellipse background, so 150 shows "99+". INVISIBLE keeps the
            // badge's layout space when there is nothing unread.
            if (count > 0) {
                holder.unreadBadge.setVisibility(View.VISIBLE);
                if (count <= 99) {
                    holder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang));
                    holder.unreadBadge.setText(String.valueOf(count));
                } else {
                    holder.unreadBadge.setBackground(activity.getResources().getDrawable(R.drawable.red_rang_ellipse2));
                    holder.unreadBadge.setText("99+");
                }
            } else {
                holder.unreadBadge.setVisibility(View.INVISIBLE);
            }

            // The anonymous listeners below can only capture effectively final locals, and count
            // and the target strings are reassigned above.
            final int dictIdInt = type;
            final int itemCount = count;
            final String idForIntent = targetId;
            final String nameForIntent = targetName;
            final String avatarForIntent = targetAvatar;
            // Deleting closes the swipe menu, removes the row's unread count from the global
            // total, and asks the fragment to drop the row. Chat rows are matched by contact id
            // under type 0, and system rows by their type with an empty id.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.swipeLayout.smoothClose();
                    // 删除条目
                    if (dictIdInt == 0) {
                        // Unread counts are taken off before the badge refresh: chat rows from
                        // ApiUrlBuilder.unreadImCount, system rows from ApiUrlBuilder.unreadSystemCount.
                        if (itemCount > 0)
                            ApiUrlBuilder.unreadImCount -= itemCount;
                        fragment.filterMessages(0, idForIntent);
                    } else {
                        if (itemCount > 0)
                            ApiUrlBuilder.unreadSystemCount -= itemCount;
                        fragment.filterMessages(dictIdInt, "");
                    }
                    // The badge refresh runs after the counter is lowered so the new total is the
                    // one shown.
                    MainActivity.sInstance.refreshBadges(1);
                }
            });

            // Opening a row hides its badge at once and subtracts its count before starting the
            // screen. Chat rows open ChatActivity with request code 259, and system rows open the
            // detail screen with their type and request code 260. The fragment receives the
            // results.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.unreadBadge.setVisibility(View.INVISIBLE);
                    //更新未读消息数量
                    if (dictIdInt == 0) {
                        if (itemCount > 0)
                            ApiUrlBuilder.unreadImCount -= itemCount;
                        // 页面跳转
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("im_targetUserId", idForIntent);
                        map.put("im_targetUserName", nameForIntent);
                        map.put("im_targetUserHead", avatarForIntent);
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        intent.putExtra("param_map", map);
                        fragment.startActivityForResult(intent, 259);
                    } else {
                        if (itemCount > 0)
                            ApiUrlBuilder.unreadSystemCount -= itemCount;
                        Intent intent = new Intent(activity, SystemMessageDetailActivity.class);
                        intent.putExtra("type", dictIdInt);
                        fragment.startActivityForResult(intent, 260);
                    }
                    MainActivity.sInstance.refreshBadges(1);
                }
            });
        } catch (Exception ex) {
            // Any failure while binding is only logged, and the row keeps whatever views were set
            // before the failure.
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    /**
     * The input must start with a ten-character date part, and anything after it is the time.
     * Today keeps the trimmed text after index 10, yesterday becomes 昨天, and older values keep the
     * first ten characters. An empty or null value gives an empty string, and a non-empty value
     * shorter than ten characters throws into bind's catch.
     */
    private String formatDate(String time) {
        String date = "";
        if (!TextUtils.isEmpty(time)) {
            if (DateUtils.isToday(time)) {
                date = time.substring(10, time.length()).trim();
            } else if (DateUtils.isYesterday(time)) {
                date = "昨天";
            } else {
                date = time.substring(0, 10);
            }
        }
        return date;
    }

    /**
     * 批量加载(联系人列表中)用户信息，成功后通知数据变化
     */
    public void loadUserInfo(final String accountId) {
        // Failures and exceptions are ignored. On success the loaded list itself is not used:
        // every row is redrawn, and the next bind reads the now-cached info.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                onUsersLoaded((List<NimUserInfo>) o);
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {
            }

            public void onUsersLoaded(List<NimUserInfo> nimUsers) {
                notifyDataSetChanged();
            }
        };
        NimManager.getInstance().fetchUserInfo(accountId, callback);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids shift when rows are inserted or removed.
        return i;
    }

    /**
     * Caches the row's views. Its constructor also sets the adapter-wide textMaxLength from the
     * content view's text size.
     */
    class MessageViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        TextView contentView;
        TextView unreadBadge;
        ImageView avatarView;
        TextView titleView;
        TextView companyView;
        TextView timeView;
        TextView unreadDot;
        TextView deleteView;
        RelativeLayout itemLayout;
        SwipeMenuLayout swipeLayout;

        public MessageViewHolder(View view) {
            super(view);
            // The view is a RoundedImageView in the layout, but it is stored as a plain ImageView
            // because only ImageView methods are used on it.
            avatarView = (RoundedImageView) view.findViewById(R.id.iv_head);
            unreadBadge = view.findViewById(R.id.tv_unReadCount);
            titleView = view.findViewById(R.id.tv_title);
            companyView = view.findViewById(R.id.tv_companyName);
            timeView = view.findViewById(R.id.tv_time);
            unreadDot = view.findViewById(R.id.tv_unread);
            contentView = view.findViewById(R.id.tv_content);
            deleteView = view.findViewById(R.id.tv_del);
            itemLayout = view.findViewById(R.id.rl_item);
            swipeLayout = view.findViewById(R.id.swipeMenuLayout);
            textMaxLength = (CommonUtils.pxToDp(contentView.getTextSize())) / 2;
        }
    }
}
