/*
 * Binds a list of interview-notice JSON objects into swipeable rows, where the user can open or
 * delete each notice. getView reuses rows through a holder stored as the view tag and fills the
 * text fields from the item. It maps the numeric status to a label and style through applyStatus,
 * and picks a right-hand icon from the recruit type. Tapping a row opens the detail screen with
 * the notice's invite_id. Tapping delete closes the swipe menu and calls deleteInvite, which sends
 * a request and, on success, removes the row and refreshes. The host activity must be an
 * InterviewNoteActivity, because deleteInvite casts it for the loading dialog and the empty state.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewNoteAdapter extends BaseAdapter {
    /**
     * setItems stores the caller's list object itself, so removals in deleteInvite change that
     * same list.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Shared parameter map that nothing fills, passed on every delete request; the invite id
     * travels in the action string instead.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Used for inflation, resources and starting screens, and cast to InterviewNoteActivity in
     * deleteInvite.
     */
    private Activity activity;

    public InterviewNoteAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the whole data set and redraws the list; the list is stored without a null check.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The id is just the position, so ids shift after a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final InterviewViewHolder holder;
        // Any exception while binding is printed, and the method still returns the view it holds
        // at that point.
        try {
            final JSONObject json = items.get(position);
            // Recycled rows carry the InterviewViewHolder set as their tag below, so each child
            // lookup runs once per row view.
            if (view != null) {
                holder = (InterviewViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.activity_interview_note_item, null);
                holder = new InterviewViewHolder();
                holder.statusView = (TextView) view.findViewById(R.id.tv_status);
                holder.companyName = (TextView) view.findViewById(R.id.tv_companyName);
                holder.auditionTime = (TextView) view.findViewById(R.id.tv_auditionTime);
                holder.stationName = (TextView) view.findViewById(R.id.tv_stationName);
                holder.deleteButton = (TextView) view.findViewById(R.id.tv_interviewDelete);
                holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_interviewItem);
                holder.swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.swipeMenuLayout);

                view.setTag(holder);
            }

            // optString yields an empty string when invite_id is absent, and that value is passed
            // on unchanged to both the detail screen and the delete request.
            final String inviteId = json.optString("invite_id");
            // Listeners are reassigned on every bind so a recycled row does not keep the previous
            // item's invite id.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", inviteId);
                }
            });

            // The delete listener first closes this row's swipe menu, then starts the delete with
            // the position and id captured at this bind.
            final InterviewViewHolder clickHolder = holder;
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolder.swipeMenuLayout.smoothClose();
                    deleteInvite(position, inviteId);
                }
            });

            holder.stationName.setText(json.optString("station"));
            holder.companyName.setText(json.optString("companyname"));
            holder.auditionTime.setText(json.optString("auditiontime"));
            // optInt gives 0 when new_re_status is missing, and applyStatus hides the label for 0.
            applyStatus(holder.statusView, json.optInt("new_re_status"));

            // 根据招聘类型在公司名右侧显示对应标识
            String recruitType = json.optString("recruit_type");
            // The type is compared as a string. "2", "3" and "4" each set a different icon to the
            // right of the company name, and any other value clears it, which also removes an icon
            // left on a recycled row.
            if ("2".equals(recruitType)) {
                Drawable rightDrawable = activity.getResources().getDrawable(R.mipmap.home_intermediary_img);
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else if ("3".equals(recruitType)) {
                Drawable rightDrawable = activity.getResources().getDrawable(R.mipmap.home_false_img);
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else if ("4".equals(recruitType)) {
                Drawable rightDrawable = activity.getResources().getDrawable(R.mipmap.enterprise_generation_icon);
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else {
                holder.companyName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 删除面试通知
     *
     * @param position 当前删除position
     * @param inviteId 删除id
     */
    private void deleteInvite(final int position, final String inviteId) {
        ((InterviewNoteActivity) activity).showLoadingDialog("删除中...");
        // The invite id is appended to the action name; the callback receives the raw response
        // string.
        NetWorkRequest.request(activity, "del_invite&invite_id=" + inviteId, requestParams, new StringCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.optBoolean("success");
                    // On success the item at the given position is removed, and an emptied list
                    // switches the activity to state 3 with a hint message.
                    if (success) {
                        items.remove(position);
                        if (items.size() <= 0) {
                            ((InterviewNoteActivity) activity).showLoadingState(3, "没有面试通知显示,去找找自己心仪的职位投递吧！");
                        }
                    } else {
                        // getString throws JSONException when msg is missing; the catch below
                        // prints it and no toast appears.
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ((InterviewNoteActivity) activity).dismissLoadingDialog();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 设置面试通知状态
     *
     * @param status 面试通知的状态状态码
     */
    private void applyStatus(TextView view, int status) {
        // Empty text marks an unmapped status: any code outside 1 to 9 leaves it empty and hides
        // the view.
        String text = "";
        int textColor = -1;
        if (status == 1) {
            text = "待接受";
            // Statuses 1 and 2 share the ff6b08 outline but differ in text colour, 5 uses the
            // 00c0c7 outline with base_color text, and the rest use the cccccc outline with 999999
            // text.
            textColor = activity.getResources().getColor(R.color.color_ff6b08);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_ff6b08_solid_ffffff_corners2));
        } else if (status == 2) {
            text = "待面试";
            textColor = activity.getResources().getColor(R.color.color_ff8b00);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_ff6b08_solid_ffffff_corners2));
        } else if (status == 3) {
            text = "已拒绝";
            textColor = activity.getResources().getColor(R.color.color_999999);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
        } else if (status == 4) {
            text = "待反馈";
            textColor = activity.getResources().getColor(R.color.color_999999);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
        } else if (status == 5) {
            text = "面试通过";
            textColor = activity.getResources().getColor(R.color.base_color);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c0c7_solid_ffffff_corners2));
        } else if (status == 6) {
            text = "未通过";
            textColor = activity.getResources().getColor(R.color.color_999999);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
        } else if (status == 7) {
            text = "未参加面试";
            textColor = activity.getResources().getColor(R.color.color_999999);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
        } else if (status == 8) {
            text = "已过期";
            textColor = activity.getResources().getColor(R.color.color_999999);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
        } else if (status == 9) {
            text = "已取消";
            textColor = activity.getResources().getColor(R.color.color_999999);
            view.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_cccccc_solid_ffffff_corners2));
        }

        // Example: status 5 shows its label in base_color, while a missing field (status 0) hides
        // the view.
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            view.setTextColor(textColor);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Caches one row's child views so rebinding skips findViewById.
     */
    class InterviewViewHolder {
        TextView statusView;
        TextView companyName;
        TextView auditionTime;
        TextView stationName;
        TextView deleteButton;
        LinearLayout itemLayout;
        SwipeMenuLayout swipeMenuLayout;
    }
}
