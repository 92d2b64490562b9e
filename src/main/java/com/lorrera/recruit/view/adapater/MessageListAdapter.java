package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.JobInfo;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.utils.ChatEventCenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.widget.TextHighlighter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Swipe list that mixes IM sessions (RecentContact, type "1") with server messages (JSONObject,
 * type from "type").
 */
public class MessageListAdapter extends BaseSwipeAdapter {

    private Activity activity;
    private List<Object> items = new ArrayList<>();
    private LayoutInflater inflater;
    private MessagePresenter actionListener;
    private int maxTextWidth = 0;
    private SwipeLayout openSwipeLayout;
    private boolean editable;

    public MessageListAdapter(Activity activity, MessagePresenter actionListener) {
        this.activity = activity;
        this.actionListener = actionListener;

        inflater = LayoutInflater.from(this.activity);
    }

    public void setEditable(boolean isEditable) {
        this.editable = isEditable;
    }

    /**
     * The data is copied into this adapter's own list. A null list keeps the current rows but
     * still notifies. Mode 1 invalidates the list; any other mode only signals a change.
     */
    public void setData(List<Object> data, int mode) {
        if (data != null) {
            this.items.clear();
            this.items.addAll(data);
        }
        if (mode == 1) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.enp_fragment_message_listview_item, null);
    }

    @Override
    public void fillValues(int position, View convertView) {
        final ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
        TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
        final TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        final TextView newMsgView = (TextView) convertView.findViewById(R.id.tv_newMegNum);
        TextView deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

        final TextView jobView = (TextView) convertView.findViewById(R.id.tv_jobName);
        final TextView unReadView = (TextView) convertView.findViewById(R.id.tv_unread);

        // Computed once from the first bound content view and reused for all rows: half of the
        // converted text size.
        if (maxTextWidth == 0) {
            maxTextWidth = CommonUtils.pxToSp(contentView.getTextSize()) / 2;
        }

        // When editing is off, swiping is off and the tracked swipe layout is dropped.
        if (!editable) {
            swipeLayout.setSwipeEnabled(false);
            openSwipeLayout = null;
        }

        // Tracks a single swipe layout: one callback stores it and another clears it. The surface
        // click uses it to decide what a tap does.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float offset, float deltaY) {
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int u, int v) {
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                openSwipeLayout = swipeLayout;
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                openSwipeLayout = null;
            }
        });

        String messageType = "";
        String targetUserId = "";
        int unReadCount = 0;
        final JobInfo jobInfo;
        if (items.get(position) instanceof RecentContact) {
            RecentContact recent = (RecentContact) items.get(position);
            unReadCount = recent.getUnreadCount();
            messageType = "1";
            targetUserId = recent.getContactId();
            String name = "";
            String avatar = "";
            // The default avatar is set first; it is replaced only when the user info has a
            // non-empty avatar.
            avatarView.setImageResource(R.mipmap.enp_head_male_icon);
            timeView.setText(CommonUtils.formatTime(recent.getTime()));

            // Reads locally cached user info. On a cache miss, the nick is used only if the last
            // message came from the contact, and a fetch is started to refresh the list later.
            NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(targetUserId);
            if (nimUserInfo != null) {
                avatar = nimUserInfo.getAvatar();
                name = nimUserInfo.getName();
            } else {
                if (recent.getFromAccount().equals(targetUserId)) {
                    name = recent.getFromNick();
                }
                loadUserInfo(targetUserId);
            }

            jobInfo = actionListener.getChatSession().getContactInfo(recent.getContactId());
            if (jobInfo != null) {
                jobView.setText(jobInfo.getJobName());
                jobView.setVisibility(View.VISIBLE);
                // The unread label is hidden when the linked job is closed.
                unReadView.setVisibility(jobInfo.isClosed() ? View.GONE : View.VISIBLE);
            }
            CharSequence content = TextHighlighter.getInstance().highlight(this.activity, recent.getContent(), maxTextWidth);

            contentView.setText(content);

            nameView.setText(name);
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.getInstance().display(this.activity, avatar, avatarView, R.mipmap.enp_head_male_icon);
            }

        } else {
            JSONObject message = (JSONObject) items.get(position);
            messageType = message.optString("type");
            // is_new is used as the unread count for the badge.
            unReadCount = message.optInt("is_new");
            unReadView.setVisibility(View.GONE);
            jobView.setVisibility(View.GONE);
            jobInfo = null;
            if (messageType.equals("2")) {
                avatarView.setImageResource(R.mipmap.enp_chat_job);
                nameView.setText("招聘小秘书");
                contentView.setText(message.optString("last_message"));
            } else if (messageType.equals("3")) {
                avatarView.setImageResource(R.mipmap.enp_chat_study);
                nameView.setText("学习小秘书");
                contentView.setText(message.optString("last_message"));
            } else {
                avatarView.setImageResource(R.mipmap.enp_head_male_icon);
            }

            timeView.setText(CommonUtils.formatTime(message.optLong("sent_time")));
        }

        // Counts above 99 show "99+" (150 gives "99+"). Zero or a negative count hides the badge.
        setUnreadBadge(newMsgView, unReadCount);

        final String type = messageType;
        // targetId stays "" for server messages, so only IM rows pass a contact id.
        final String targetId = targetUserId;
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onMessageAction(type, targetId);
            }
        });

        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the tracked layout is open is used up on that layout and clears the
                // reference; the conversation is not opened.
                if (openSwipeLayout != null && openSwipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    openSwipeLayout.close();
                    openSwipeLayout = null;
                } else {
                    // The badge is cleared locally at once; the stored unread count is not changed
                    // here.
                    newMsgView.setVisibility(View.GONE);
                    newMsgView.setText("");
                    if (type.equals("1")) {

                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("im_targetUserId", targetId);
                        if (jobInfo != null) {
                            extras.put("RELATIVE_JOB_FLAG", jobInfo.getJobFlag());
                            extras.put("RELATIVE_JOB_NAME", jobInfo.getJobName());
                        }

                        actionListener.showFilter(extras);
                    } else {
                        actionListener.showError(type);
                    }
                }
            }
        });

    }

    private void setUnreadBadge(TextView view, int badge) {
        if (badge > 0) {
            view.setVisibility(View.VISIBLE);
            if (badge <= 99) {
                view.setText(String.valueOf(badge));
            } else {
                view.setText("99+");
            }
        } else {
            view.setVisibility(View.GONE);
            view.setText("");
        }
    }

    /**
     * 获取用户资料，成功后刷新列表
     */
    public void loadUserInfo(String targetUserId) {

        // Failures and exceptions are ignored, so the row keeps its fallback name. On success, the
        // list is rebound and reads the now-cached info again; the returned users are not used.
        ChatEventCenter.getInstance().fetchUserInfo(targetUserId, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                refreshList((List) o);
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }

            public void refreshList(List<NimUserInfo> users) {
                notifyDataSetChanged();
            }
        });
    }

}
