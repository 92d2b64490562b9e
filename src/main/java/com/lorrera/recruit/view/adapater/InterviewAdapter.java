/*
 * Shows a list of interview records, each a JSON object, as ListView rows for
 * InterviewManagerActivity. getView reuses or inflates a row and fills in the avatar, name,
 * position, interview time and a coloured status badge. It also wires three click targets that
 * call back into InvitePresenter: the contact area places a call, and the result area sets an
 * outcome. Tapping the row either offers to delete the invite or opens ResumeDetailSlideActivity
 * through the activity. Every position handed to the presenter is an index into the list given by
 * setItems.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InvitePresenter;
import com.lorrera.recruit.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InterviewAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts as an empty list so getCount returns 0 before setItems is first called.
     */
    private List<JSONObject> items = new ArrayList<>();
    private InvitePresenter actionListener;
    private LayoutInflater inflater;
    /**
     * Used only to start the resume detail screen, so the result comes back to this activity. The
     * plain activity field handles inflation, resources, image loading and dialogs.
     */
    private InterviewManagerActivity interviewActivity;

    public InterviewAdapter(Activity activity, InvitePresenter presenter,
                            InterviewManagerActivity interviewActivity) {
        this.activity = activity;
        this.actionListener = presenter;
        this.interviewActivity = interviewActivity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Keeps the caller's list by reference without copying it, and refreshes nothing. The ListView
     * only redraws after notifyDataSetChanged, and a null list makes getCount throw.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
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
        // The id is just the row index, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterviewViewHolder holder = null;

        // A new row caches its child views in a holder stored as the view tag, so a recycled row
        // skips the findViewById lookups.
        if (convertView == null) {
            holder = new InterviewViewHolder();
            convertView = inflater.inflate(R.layout.enp_activity_interview_managment_listview_item, null);

            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_interview_position);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.interviewTimeView = (TextView) convertView.findViewById(R.id.tv_interview_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_interview_state);
            holder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.rl_interview_contact);
            holder.resultLayout = (RelativeLayout) convertView.findViewById(R.id.rl_interview_resulet);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (InterviewViewHolder) convertView.getTag();
        }

        JSONObject interviewItem = items.get(position);

        // Resets to the default image first, so a recycled row does not keep showing the previous
        // item's avatar while the new one loads.
        holder.avatarView.setImageResource(R.mipmap.enp_user_img_);
        String imageUrl = interviewItem.optString("photo");
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.avatarView.setTag(imageUrl);

            ImageLoader.getInstance().loadImageCached(activity, imageUrl, holder.avatarView,
                    R.mipmap.enp_user_img_, true);
        } else {
            // Clears any URL tag left on the view from the row's previous binding.
            holder.avatarView.setTag("");
        }

        // optString yields "" for a missing key, so a record without user_name shows just " |".
        holder.nameView.setText(interviewItem.optString("user_name") + " |");
        holder.positionView.setText(interviewItem.optString("station"));
        // Blanked on every bind so text from a recycled row cannot remain.
        holder.timeView.setText("");
        holder.interviewTimeView.setText("面试时间：" + interviewItem.optString("time"));

        // Must be reset because the final else branch hides the badge, and the view may be reused
        // for a row that has a status.
        holder.stateView.setVisibility(View.VISIBLE);

        final String interestStatus = interviewItem.optString("status");

        // Status "1" shows passed, "2" failed, "3" no-show and "4" pending. "4" pairs orange text
        // with the same grey background drawable as "3".
        if (interestStatus.equals("1")) {
            holder.stateView.setText("通过面试");
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_1c9e6e));
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_e6fff6_stroke_1c9e6e_corners2));
        } else if (interestStatus.equals("2")) {
            holder.stateView.setText("未通过面试");
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_ff5105));
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_fdeae1_stroke_ff5105_corners2));
        } else if (interestStatus.equals("3")) {
            holder.stateView.setText("面试爽约");
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_f3f3f3_stroke_cccccc_corners2));
        } else if (interestStatus.equals("4")) {
            holder.stateView.setText("面试结果待定");
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_ff5105));
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_f3f3f3_stroke_cccccc_corners2));
        } else {
            // Reached for "0", "9", any other value and a missing status (""), so those rows show
            // no badge.
            holder.stateView.setVisibility(View.GONE);
        }

        final String mobilePhone = interviewItem.optString("mobile_phone");
        final String id = interviewItem.optString("id");
        final String resumeId = interviewItem.optString("resume_id");
        final String applyId = interviewItem.optString("apply_id");

        // Rows whose resume CommonUtils reports as viewed get the after-look colour for name and
        // position; other rows get the base colour.
        boolean isViewed = CommonUtils.isResumeViewed(resumeId);
        holder.positionView.setTextColor(ContextCompat.getColor(activity, isViewed ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font));
        holder.nameView.setTextColor(ContextCompat.getColor(activity, isViewed ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font));

        // Listeners are rebuilt on every bind so they capture this row's phone, ids, status and
        // position rather than those of the item the view last showed.
        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.callPhone(mobilePhone);
            }
        });

        holder.resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result can only be set while the status is "0" (no badge) or "4" (pending).
                // For example, status "1" only shows a toast saying the result is already set.
                if (interestStatus.equals("4") || interestStatus.equals("0")) {
                    actionListener.setInterviewResult(v, id, interestStatus, position);
                } else {
                    ToastUtils.showToast("面试结果已设置,不能修改");
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResumeOrWarn(id, interestStatus, position, resumeId, applyId);
            }
        });

        return convertView;
    }

    /**
     * Decides what a row tap does. Status "9" gets a confirm dialog whose confirm button deletes
     * the invite. Any other status opens the resume detail screen.
     */
    private void openResumeOrWarn(final String inviteId, String interestStatus, final int position,
                                  String resumeId, String applyId) {
        // 状态 9：简历不可查看，只提供删除
        if (interestStatus.equals("9")) {
            ConfirmDialog2 confirmDialog = new ConfirmDialog2(activity, "对方已经面试爽约,无法查看简历详情", 2);
            confirmDialog.setButtonText("删除", "取消");
            confirmDialog.show();

            confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Passes the invite id and the row position, so the presenter can remove the
                    // matching entry.
                    actionListener.deleteInvite(inviteId, position);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);

            Bundle bundle = new Bundle();
            // The detail screen receives the presenter's whole resume list plus this row's
            // resume_id and apply_id.
            bundle.putSerializable("resumeSlideDataList", actionListener.getResumeItems());
            bundle.putString("resume_id", resumeId);
            bundle.putString("apply_id", applyId);
            intent.putExtras(bundle);

            // Started from the activity, so its onActivityResult receives request code 340.
            interviewActivity.startActivityForResult(intent, 340);
        }
    }


    /**
     * Holds a row's child views, found once when the row is inflated.
     */
    public class InterviewViewHolder {
        private ImageView avatarView;
        private TextView positionView;
        private TextView timeView;
        private TextView interviewTimeView;
        private TextView nameView;
        private TextView stateView;
        private RelativeLayout contactLayout;
        private RelativeLayout resultLayout;
    }
}
