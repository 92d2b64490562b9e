/*
 * Lists video interview applications, each a JSON object, with company, station, queue numbers, a
 * status label and per-row actions. getView rebinds a recycled row through bindItem and attaches
 * listeners that open the position detail, open a chat, cancel the application, or send a reminder
 * or reapplication. The cancel and remind/reapply actions send a request through NetWorkRequest
 * and, in their callbacks, edit the shared items list and refresh the adapter, so that list is
 * both the display data and the record of completed actions. The hosting activity must be a
 * VideoInterviewResultListActivity, since both request methods cast to it for loading dialogs and
 * states.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.VideoInterviewPositionDetailActivity;
import com.app.lorrera.activity.VideoInterviewResultListActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频面试结果列表视图适配器
 */
public class VideoInterviewResultAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private List<JSONObject> items = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();

    public VideoInterviewResultAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list object itself, so removals made by cancelApply also change that
     * list; a null argument keeps the current rows but still refreshes the view.
     */
    public void setData(List<JSONObject> data) {
        if (data != null) {
            this.items = data;
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoInterviewResultHolder holder;
        // Child views are looked up only when a new row is inflated; a recycled row gets its
        // holder back from the view tag.
        if (convertView == null) {
            holder = new VideoInterviewResultHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_video_interview_result, null);
            holder.dateView = convertView.findViewById(R.id.tv_date);
            holder.companyNameView = convertView.findViewById(R.id.tv_companyName);
            holder.statusView = convertView.findViewById(R.id.tv_statusLabel);
            holder.stationView = convertView.findViewById(R.id.tv_stationName);
            holder.stationView = convertView.findViewById(R.id.tv_stationName);
            holder.serialNumberView = convertView.findViewById(R.id.tv_interviewSerialNumber);
            holder.waitCountView = convertView.findViewById(R.id.tv_waitPerson);
            holder.interviewTimeView = convertView.findViewById(R.id.tv_interviewTime);
            holder.hintView = convertView.findViewById(R.id.tv_hintMessage);
            holder.operationView = convertView.findViewById(R.id.tv_operation);
            holder.cancelView = convertView.findViewById(R.id.tv_cancel);
            holder.chatView = convertView.findViewById(R.id.tv_toChat);
            holder.itemLayout = convertView.findViewById(R.id.rl_itemData);
            holder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            convertView.setTag(holder);
        } else {
            holder = (VideoInterviewResultHolder) convertView.getTag();
        }

        // The listeners below capture this item, its job_flag and its id when the row is bound;
        // the cancel listener instead passes the bound position, and the entry is looked up again
        // from it at click time.
        final JSONObject item = items.get(position);
        final String netFairJobFlag = item.optString("job_flag");
        final String invMsId = item.optString("id");
        bindItem(holder, item, position);

        // Tapping the row body opens the position detail, passing the item's job_flag under the
        // netfair_job_flag key together with its sid.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转视频面试岗位详情面试
                HashMap<String, String> map = new HashMap<>();
                map.put("netfair_job_flag", netFairJobFlag);
                map.put("sid", item.optString("sid"));
                CommonUtils.startActivity(activity, VideoInterviewPositionDetailActivity.class, map);
            }
        });

        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeMenuLayout.smoothClose();
                // On success, the entry bound to this row is removed.
                cancelApply(position, invMsId);
            }
        });
        // The button's current label decides whether this click sends a reminder or a
        // reapplication, so it depends on bindItem having set that label for the same item.
        holder.operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindOrReapply(holder.operationView, invMsId);
            }
        });

        // The chat screen gets the contact's id, name and photo plus a message template, and a
        // card JSON of chatCardType "1" with the job and resume ids, all packed into one param_map
        // extra; bindItem shows this button only when is_chat is "1".
        holder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("im_targetUserId", item.optString("rong_id"));
                    map.put("im_targetUserName", item.optString("rong_user_name"));
                    map.put("im_targetUserHead", item.optString("rong_photo"));
                    map.put("msg_template_content", item.optString("msg_template_content"));
                    JSONObject paramMap = new JSONObject();
                    paramMap.put("chatCardType", "1");
                    paramMap.put("job_id", item.optString("job_id"));
                    paramMap.put("resume_id", item.optString("resume_id"));
                    map.put("cardInfo", paramMap.toString());
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("param_map", map);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });

        return convertView;
    }

    /**
     * 撤销申请
     */
    private void cancelApply(int position, String invMsId) {
        // Looked up at click time from the position captured when the row was bound.
        final JSONObject target = items.get(position);
        ((VideoInterviewResultListActivity) activity).showLoadingDialog("撤销中...");
        // The application id is appended to the action string, so for id 42 the request is
        // cancel_apply&id=42.
        NetWorkRequest.request(activity, "cancel_apply&id=" + invMsId, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.optBoolean("success")) {
                        // A row is removed only on success, the entry captured when the cancel was
                        // requested. The finally block dismisses the dialog and rebinds in every
                        // case, including a response that fails to parse.
                        items.remove(target);
                        // Once the last entry is removed, the activity switches to its empty state
                        // with a message.
                        if (items.size() <= 0) {
                            ((VideoInterviewResultListActivity) activity).showLoadingState(3, "没有投递记录显示,去找找自己心仪的职位投递吧！");
                        }
                        ToastUtils.showToast("撤销成功");
                    } else {
                        // On failure the server's msg is shown; a response without msg throws, and
                        // the finally block still dismisses the dialog.
                        ToastUtils.showToast(jsonObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ((VideoInterviewResultListActivity) activity).dismissLoadingDialog();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 绑定view
     */
    private void bindItem(VideoInterviewResultHolder holder, JSONObject item, int position) {
        holder.companyNameView.setText(item.optString("company_name"));
        holder.stationView.setText(item.optString("station"));
        String date = item.optString("create_date");

        holder.dateView.setText(date);
        // The date header shows on the first row and wherever the date differs from the previous
        // item's; for create_date values A, A, B the three rows show, hide and show the header.
        if (position == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            String datePrev = items.get(position - 1).optString("create_date");
            holder.dateView.setVisibility(date.equals(datePrev) ? View.GONE : View.VISIBLE);
        }
        holder.serialNumberView.setText("当前面试序号：" + item.optString("number"));
        holder.waitCountView.setText("还需等待人数：" + item.optString("pre_count"));
        holder.interviewTimeView.setText("预计面试时间：" + item.optString("interview_time"));
        String remindWord = item.optString("remind_word");
        // The hint line is hidden when remind_word is empty, so a recycled row does not keep an
        // earlier item's hint.
        if(!TextUtils.isEmpty(remindWord)){
            holder.hintView.setVisibility(View.VISIBLE);
            holder.hintView.setText(remindWord);
        }else{
            holder.hintView.setVisibility(View.GONE);
        }

        final String status = item.optString("status");
        holder.statusView.setText(item.optString("status_name"));
        updateStatusStyle(holder.statusView, status);
        // The button is made visible first because a recycled row may have had it hidden;
        // can_remind "1" takes precedence over is_can_reapply "1", and with neither set the button
        // is hidden.
        holder.operationView.setVisibility(View.VISIBLE);
        if (item.optString("can_remind").equals("1")) {
            //可以进行提醒操作
            holder.operationView.setText("短信提醒");
            holder.operationView.setBackgroundResource(R.drawable.video_interview_remind);
        } else if (item.optString("is_can_reapply").equals("1")) {
            //可以进行重新申请操作
            holder.operationView.setText("重新申请");
            holder.operationView.setBackgroundResource(R.drawable.video_interview_reapply);
        } else {
            holder.operationView.setVisibility(View.GONE);
        }
        holder.chatView.setVisibility(item.optString("is_chat").equals("1") ? View.VISIBLE : View.GONE);
    }

    /**
     * 提醒或者重新申请
     */
    private void remindOrReapply(TextView textView, String invMsId) {
        // Compares against the same label that bindItem sets for the remind case, so any other
        // text, including the reapply label, is treated as a reapplication.
        final boolean isRemind = textView.getText().toString().equals("短信提醒");
        // The endpoint follows from that mode: for id 42, a reminder requests remind_company&id=42
        // and a reapplication requests re_rtc_apply_job&id=42.
        String url = (isRemind ? "remind_company&id=" : "re_rtc_apply_job&id=") + invMsId;
        ((VideoInterviewResultListActivity) activity).showLoadingDialog(isRemind ? "提醒中..." : "申请中...");
        NetWorkRequest.request(activity, url, null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getBoolean throws when success is missing, and the catch absorbs that; the
                    // finally block still closes the dialog and refreshes the list.
                    if (jsonObj.getBoolean("success")) {
                        if (isRemind) {
                            //成功提醒,更新提醒按钮状态
                            for (JSONObject item : items) {
                                if (item.optString("id").equals(invMsId)) {
                                    item.put("can_remind", "0");
                                    break;
                                }
                            }
                        } else {
                            //重新申请成功
                            ((VideoInterviewResultListActivity) activity).onLoadingFailClick();
                            textView.setVisibility(View.GONE);
                        }
                        ToastUtils.showToast(isRemind ? "提醒成功" : "申请成功");
                    } else {
                        ToastUtils.showToast(jsonObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    ((VideoInterviewResultListActivity) activity).dismissLoadingDialog();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 更新视频面试状态显示样式
     */
    private void updateStatusStyle(TextView statusView, String status) {
        // An empty status hides the label; otherwise the status code picks one of three text and
        // border styles.
        if (TextUtils.isEmpty(status)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            if (status.equals("1") || status.contains("4")) {
                statusView.setTextColor(activity.getResources().getColor(R.color.base_color));
                statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c0c7_solid_ffffff_corners2));
            } else if (status.equals("2") || status.equals("6")) {
                statusView.setTextColor(activity.getResources().getColor(R.color.color_00c78c));
                statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_00c78c_solid_ffffff_corners2));
            } else if (status.equals("3") || status.equals("5")) {
                statusView.setTextColor(activity.getResources().getColor(R.color.color_ff6b08));
                statusView.setBackground(activity.getResources().getDrawable(R.drawable.shape_stroke_ff6b08_solid_ffffff_corners2));
            }
        }
    }

    /**
     * Holds a row's child views so that rebinding a recycled row skips findViewById.
     */
    class VideoInterviewResultHolder {
        private TextView dateView;
        private TextView companyNameView;
        private TextView statusView;
        private TextView stationView;
        private TextView serialNumberView;
        private TextView waitCountView;
        private TextView interviewTimeView;
        private TextView hintView;
        private TextView operationView;
        private TextView chatView;
        private TextView cancelView;
        private RelativeLayout itemLayout;
        private SwipeMenuLayout swipeMenuLayout;
    }
}
