/*
 * Shows one candidate per JSON object in a list, joined with per-account contact data (job id and
 * status) and a list of accounts that have already been given feedback. getView reuses rows
 * through a ViewHolder. bindView fills the text, avatar and work and project sub-lists. The click
 * handlers open the resume detail screen, start a chat, or mark the candidate unsuitable. The
 * feedback list is held by reference, and a successful unsuitable request appends to it, so rows
 * drawn later show the feedback state. The activity must be a FastProcessingAutoChatActivity,
 * because markUnsuitable casts to it to show and dismiss its loading dialog.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.utils.CommonUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.FastProcessContact;
import com.app.lorrera.utils.LogUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.FastProcessingAutoChatActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.ConfirmDialog2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastProcessChatAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load avatars with Glide, build the confirm dialog and start other
     * screens.
     */
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private String keyword = "";
    /**
     * Keyed by person_account. A row whose account has no entry shows an empty status and passes
     * an empty job id to the chat screen.
     */
    private Map<String, FastProcessContact> contactMap = new HashMap<>();
    /**
     * Accounts already marked unsuitable. getView checks membership to choose the button state.
     */
    private List<String> feedbackAccounts = new ArrayList<>();

    public FastProcessChatAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only stores both references and does not refresh the list, so new values appear the next
     * time rows are bound, for example after setItems.
     */
    public void setContacts(Map<String, FastProcessContact> contactMap, List<String> feedbackList) {
        this.contactMap = contactMap;
        this.feedbackAccounts = feedbackList;
    }

    /**
     * Keeps the caller's list rather than a copy, then redraws the rows.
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
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and cached in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.enp_item_fast_processing_chat, viewGroup, false);
            holder.avatar = view.findViewById(R.id.iv_header);
            holder.sexIcon = view.findViewById(R.id.iv_sex);
            holder.nameText = view.findViewById(R.id.tv_resumePeopleName);
            holder.stateText = view.findViewById(R.id.tv_state);
            holder.feedbackButton = view.findViewById(R.id.tv_notMatch);
            holder.baseInfoText = view.findViewById(R.id.tv_userBaseInfo);
            holder.chatContentText = view.findViewById(R.id.tv_chatContent);
            holder.chatButton = view.findViewById(R.id.tv_chat);
            holder.positionInfoLayout = view.findViewById(R.id.ll_addPositionInfo);
            holder.projectInfoLayout = view.findViewById(R.id.ll_addProjectInfo);
            holder.experienceIcon = view.findViewById(R.id.iv_experience);
            holder.projectIcon = view.findViewById(R.id.iv_project);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        JSONObject item = items.get(i);

        final String personAccount = item.optString("person_account");
        // When there is no contact, jobId and status stay empty strings, so a recycled row's old
        // status is cleared rather than left showing.
        FastProcessContact contact = contactMap.get(personAccount);
        String jobId = "";
        String status = "";
        if (contact != null){
            jobId = contact.getJobId();
            status = contact.getStatus();
        }

        final String userName = item.optString("user_name");//姓名
        String photo = item.optString("small_photo");//头像
        final String resumeId = item.optString("resume_id");//简历id
        final String applyId = item.optString("apply_id");//投递id
        final String isDownResume = item.optString("is_show_linkway");//是否下载简历

        holder.stateText.setText(status);

        bindView(holder, item);

        // Listeners are reassigned on every bind so they capture this row's values instead of
        // those of the item that last used the recycled view.
        view.setOnClickListener(v -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("resume_id", resumeId);
            map.put("applyId", applyId);
            ResumeDetailSlideActivity.start(activity,
                    map, resumeId, applyId);
        });

        // Copied into a variable that is never reassigned so the anonymous listener below can
        // capture it.
        String finalJobId = jobId;
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChat(finalJobId, personAccount, userName, photo, resumeId, applyId, isDownResume);
            }
        });

        // Both branches set the tag, text and icon, because a recycled button may still carry
        // another row's state. Tag "1" is what markUnsuitable reads to skip rows that already have
        // feedback.
        if (feedbackAccounts.contains(personAccount)){
            holder.feedbackButton.setTag("1");
            holder.feedbackButton.setText("已反馈");
            holder.feedbackButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//设置按钮中的图标
        }else {
            holder.feedbackButton.setTag("0");
            holder.feedbackButton.setText("");
            holder.feedbackButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.enp_home_off_btn, 0, 0, 0);//设置按钮中的图标
        }
        holder.feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this row's button so a successful request can switch that view to the
                // feedback state.
                markUnsuitable(holder.feedbackButton, personAccount);//标记为不合适
            }
        });

        return view;
    }

    /**
     * Fills everything except status and listeners. The whole body sits in one try, so an
     * exception from a malformed item is logged and leaves the row only partly updated instead of
     * crashing the list.
     */
    private void bindView(ViewHolder holder, JSONObject item) {
        try {
            String last_msg_content = item.optString("last_msg_content");
            holder.chatContentText.setText(last_msg_content);
            holder.chatContentText.setVisibility(TextUtils.isEmpty(last_msg_content) ? View.GONE : View.VISIBLE);

            holder.nameText.setText(item.optString("user_name"));//姓名

            //性别
            holder.sexIcon.setVisibility(View.GONE);//此处一直隐藏

            String sexValue;
            String sex = item.optString("sex");
            // Only the value "1" counts as male; any other value, including a missing one, picks
            // the female default avatar.
            boolean isMan = TextUtils.equals(sex, "1");
            if (isMan) {
                sexValue = "男";
            } else {
                sexValue = "女";
            }
            String age = item.optString("age");
            String degreeText = item.optString("degree_text");
            String workYearText = item.optString("work_year_text");
            String height = item.optString("stature");
            String weight = item.optString("avoirdupois");
            String salary = item.optString("salary_text");

            // A separator is added only when something is already in the builder. Example: empty
            // work years, degree "本科", salary "5k", age "25" gives "本科 · 5k · 25".
            StringBuilder builder = new StringBuilder();
            builder.append(workYearText);
            //学历
            if (!TextUtils.isEmpty(degreeText)) {
                builder.append(builder.length() > 0 ? " · " : "");
                builder.append(degreeText);
            }
            //薪水
            if (!TextUtils.isEmpty(salary)) {
                builder.append(builder.length() > 0 ? " · " : "");
                builder.append(salary);
            }
            //年龄
            if (!TextUtils.isEmpty(age)) {
                builder.append(builder.length() > 0 ? " · " : "");
                builder.append(age);
            }
            holder.baseInfoText.setText(builder.toString());

            // The default avatar follows the sex chosen above and serves both as the Glide
            // placeholder and as the image when there is no photo.
            int defaultHeadResId;
            if (sexValue.equals("男")) {
                defaultHeadResId = R.mipmap.enp_head_male_icon;
            } else {
                defaultHeadResId = R.mipmap.enp_head_female_icon;
            }

            String photo = item.optString("small_photo");
            // With a photo URL, Glide loads it cropped to a circle; otherwise the default avatar
            // is set directly.
            if (!TextUtils.isEmpty(photo)) {
                ((RequestBuilder) com.bumptech.glide.Glide.with(activity)
                        .load(photo)
                        .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .placeholder(defaultHeadResId))
                        .into(holder.avatar);
            } else {
                holder.avatar.setImageResource(defaultHeadResId);
            }

            // The container of a recycled row still holds the previous item's children, so it is
            // emptied before new ones are added.
            holder.positionInfoLayout.removeAllViews();
            JSONArray workList = item.optJSONArray("work_list");
            // A missing or empty work_list hides both the container and its icon.
            if (workList != null && workList.length() > 0) {
                holder.positionInfoLayout.setVisibility(View.VISIBLE);
                holder.experienceIcon.setVisibility(View.VISIBLE);
                for (int j = 0; j < workList.length(); j++) {
                    // Each work entry gets its own inflated view, added to the container in list
                    // order.
                    View workView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_fast_auto_chat_item_1, null);
                    TextView stationNameText = workView.findViewById(R.id.tv_position);
                    TextView workYearsText = workView.findViewById(R.id.tv_workYears);

                    JSONObject workObject = workList.optJSONObject(j);
                    String station = workObject.optString("station");
                    String companyName = workObject.optString("company_name");
                    // The separator appears only when station is non-empty. Example: station "销售",
                    // company "A公司" gives "销售 · A公司"; an empty station gives just "A公司".
                    stationNameText.setText(MessageFormat.format("{0}{1}{2}", station,
                            TextUtils.isEmpty(station) ? "" : " · ", companyName));
                    workYearsText.setText(workObject.optString("work_year_text"));
                    holder.positionInfoLayout.addView(workView);
                }
            } else {
                holder.positionInfoLayout.setVisibility(View.GONE);
                holder.experienceIcon.setVisibility(View.GONE);
            }

            // Same reset and fill as the work list, using project_list and the project icon.
            holder.projectInfoLayout.removeAllViews();
            JSONArray projectList = item.optJSONArray("project_list");
            if (projectList != null && projectList.length() > 0) {
                holder.projectInfoLayout.setVisibility(View.VISIBLE);
                holder.projectIcon.setVisibility(View.VISIBLE);

                for (int k = 0; k < projectList.length(); k++) {
                    JSONObject projectInfoObject = projectList.optJSONObject(k);

                    View projectInfoView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_fast_auto_chat_item_2, null);
                    TextView companyNameInfoText = projectInfoView.findViewById(R.id.tv_companyNameInfo);

                    String projectName = projectInfoObject.optString("project_name");
                    String dutyText = projectInfoObject.optString("duty");

                    // Project name and duty are joined the same way. Example: name "商城", duty "开发"
                    // gives "商城 · 开发".
                    companyNameInfoText.setText(projectName + (TextUtils.isEmpty(projectName) ? "" : " · ")
                            + dutyText);

                    holder.projectInfoLayout.addView(projectInfoView);
                }
            } else {
                holder.projectInfoLayout.setVisibility(View.GONE);
                holder.projectIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Only the message is logged; the row keeps whatever was bound before the failure.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * func:标记求职者为不合适
     */
    private void markUnsuitable(TextView textView, String personAccountId) {
        // Tag "1" means feedback was already sent, so the method returns without showing a dialog.
        boolean isMarked = TextUtils.equals(CommonUtils.getViewTag(textView), "1");
        if (isMarked) {
            return;
        }

        // The request is sent only from the dialog's confirm callback; cancelling does nothing.
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(activity, "是否向求职者反馈不合适？", 2);
        confirmDialog.setButtonText("不合适", "取消");
        confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                Map<String, String> param = new HashMap<>();
                param.put("person_account_id", personAccountId);

                ((FastProcessingAutoChatActivity) activity).showLoadingDialog(activity, "设置中...");
                // Sends the account to "chat_set_unsuitable" while the activity's loading dialog
                // is shown.
                NetWorkRequestUtils.request(activity, "chat_set_unsuitable", param, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // On success the account joins the shared feedback list and the button
                            // is put in the same state getView gives accounts already in that
                            // list.
                            if (object.optBoolean("success")) {
                                feedbackAccounts.add(personAccountId);//形成已反馈列表

                                textView.setTag("1");
                                textView.setText("已反馈");
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else {
                                // On failure the server's msg is shown and the button stays
                                // unmarked, so the user can try again.
                                ToastUtils.showToast(object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // A response that is not valid JSON is only logged; the finally block
                            // still closes the loading dialog.
                            LogUtils.logError(e.getLocalizedMessage());
                        } finally {
                            ((FastProcessingAutoChatActivity) activity).dismissLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }

    /**
     * func:直接进入聊天
     */
    private void openChat(String jobId, String openUserId, String openUserName, String openUserHead,
                          String resumeId, String applyId, String isDownResume) {
        try {
            // Nothing happens unless both the account and the name are non-empty.
            if (!TextUtils.isEmpty(openUserId) && !TextUtils.isEmpty(openUserName)) {
                //聊天界面
                HashMap<String, String> paraMap = new HashMap();
                try {
                    paraMap.put("im_targetUserId", openUserId);//对方的id
                    paraMap.put("im_targetUserName", openUserName);//对方的名字
                    paraMap.put("im_targetUserHead", openUserHead);//对方头像

                    // Card details travel as a JSON string under cardInfo, with chatCardType set
                    // to "1".
                    JSONObject cardObject = new JSONObject();
                    cardObject.put("chatCardType", "1");
                    cardObject.put("job_id", jobId);
                    cardObject.put("resume_id", resumeId);
                    cardObject.put("apply_id", applyId);
                    cardObject.put("isDownResume", isDownResume);

                    paraMap.put("cardInfo", cardObject.toString());//json字符串
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

                // The parameter map goes to ChatActivity as the serializable extra "param_map".
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("param_map", paraMap);
                activity.startActivity(intent);
            }
        } catch (Exception paraE) {
            paraE.getLocalizedMessage();
        }
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {

        private ImageView avatar;
        private ImageView sexIcon;
        private TextView nameText;
        //应聘状态
        private TextView stateText;
        private TextView feedbackButton;
        //基本信息
        private TextView baseInfoText;
        //聊天内容
        private TextView chatContentText;
        //聊天
        private TextView chatButton;
        //工作经历
        private LinearLayout positionInfoLayout;
        //添加项目经历的layout
        private LinearLayout projectInfoLayout;
        private ImageView experienceIcon;
        private ImageView projectIcon;
    }
}
