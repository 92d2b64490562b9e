/*
 * Backs a list of a user's posted rental listings, each a JSONObject, shown in one of two modes
 * chosen by the type passed to setData. getView reuses or inflates a row, fills it through
 * bindData according to the mode, and rebinds four click handlers: the row itself, refresh, modify
 * and delete. Row clicks open either RentalHouseDetailActivity or FaBuFangYuanActivity depending
 * on type, and modify always opens FaBuFangYuanActivity. Refresh and delete send requests whose
 * replies are shown as toasts. A successful delete removes the row; once the list is empty, the
 * hosting MyAlreadyReleasedHouseActivity is asked to show its empty state, so the adapter must be
 * used from that activity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.FaBuFangYuanActivity;
import com.app.lorrera.activity.MyAlreadyReleasedHouseActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReleasedHouseAdapter extends BaseAdapter {

    /**
     * After setData this is the caller's own list object, so a delete here also removes the entry
     * from it.
     */
    private List<JSONObject> items;
    private Activity activity;

    /**
     * Mode set in setData. 1 shows the refresh, modify and delete buttons and opens the detail
     * page on row click; any other value hides them, and 2 opens the edit page on row click. It
     * stays 0 until setData runs.
     */
    private int type;//--1,2

    public ReleasedHouseAdapter(Activity activity) {
        this.items = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * A null list keeps the current one, but type is always replaced and the list is redrawn.
     */
    public void setData(List<JSONObject> items, int type) {
        if (items != null) {
            this.items = items;
        }
        this.type = type;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ReleasedHouseViewHolder holder;
        if (convertView == null) {
            holder = new ReleasedHouseViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_released_house, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_houseTitleName);
            holder.addressAndSize = (TextView) convertView.findViewById(R.id.tv_addressAndSize);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_houseStatus);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.sourceAndTime = (TextView) convertView.findViewById(R.id.tv_sourceAndReleaseTime);
            holder.deleteReason = (TextView) convertView.findViewById(R.id.tv_deleteReason);
            holder.refreshButton = (RelativeLayout) convertView.findViewById(R.id.rl_alreadyReleasedRefresh);
            holder.modifyButton = (RelativeLayout) convertView.findViewById(R.id.rl_alreadyReleasedModify);
            holder.deleteButton = (RelativeLayout) convertView.findViewById(R.id.rl_alreadyReleasedDelete);
            holder.operationButtons = (LinearLayout) convertView.findViewById(R.id.ll_operationButton);
            holder.operationLine = convertView.findViewById(R.id.view_operationButtonLine);
            holder.deleteReasonLine = convertView.findViewById(R.id.view_deleteReasonLine);
            convertView.setTag(holder);
        } else {
            holder = (ReleasedHouseViewHolder) convertView.getTag();
        }
        // persion_id is read under that exact key and passed on under it to the detail page.
        final JSONObject data = items.get(position);
        final String outFlag = data.optString("out_flag");
        final String personId = data.optString("persion_id");

        bindData(data, holder);//绑定数据
        // Listeners are set on every bind, so a recycled row acts on its current position and
        // out_flag.
        bindItemClick(convertView, position, outFlag, personId);
        bindRefreshClick(holder.refreshButton, outFlag);
        bindModifyClick(holder.modifyButton, position, outFlag);
        bindDeleteClick(holder.deleteButton, position, outFlag);

        return convertView;
    }

    /**
     * Clears the title drawable and hides the status text first, because a recycled row may still
     * carry the previous listing's state.
     */
    private void bindData(JSONObject data, ReleasedHouseViewHolder holder) {
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        holder.statusText.setVisibility(View.GONE);
        if (type == 1) {
            holder.operationButtons.setVisibility(View.VISIBLE);
            holder.deleteReason.setVisibility(View.GONE);
            holder.operationLine.setVisibility(View.VISIBLE);
            holder.deleteReasonLine.setVisibility(View.VISIBLE);
        } else {
            holder.operationButtons.setVisibility(View.GONE);
            holder.deleteReasonLine.setVisibility(View.GONE);
            holder.operationLine.setVisibility(View.GONE);
            holder.deleteReason.setVisibility(View.VISIBLE);
        }
        String is_audit = data.optString("is_audit");
        holder.title.setText(data.optString("title"));
        holder.price.setText(data.optString("fee"));
        String rentout_acreage = data.optString("rentout_acreage");
        // Joins area, "|", house type and acreage, adding "m2" only when acreage is non-empty.
        // Area "A", type "B" and acreage "30" give "A|B30m2"; an empty acreage gives "A|B".
        holder.addressAndSize.setText(data.optString("area_name") + "|" + data.optString("house_type_name") + rentout_acreage + (TextUtils.isEmpty(rentout_acreage) ? "" : "m2"));
        String audit_reason = data.optString("audit_reason");
        // Overrides the visibility chosen above: in either mode the reason shows only when
        // audit_reason is non-empty.
        holder.deleteReason.setVisibility(TextUtils.isEmpty(audit_reason) ? View.GONE : View.VISIBLE);
        holder.deleteReason.setText(audit_reason);

        CommonUtils.formatSquareMeter(holder.addressAndSize);
        String time = "/" + data.optString("short_issue_time");
        // Only mode 1 shows audit state: is_audit "1" puts the authentication image at the end of
        // the title, and any other value reveals the status text.
        if (type == 1) {
            if (is_audit.equals("1")) {
                holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.renting_authentication_img, 0);
            } else {
                holder.statusText.setVisibility(View.VISIBLE);
            }
        }
        // The source label comes from recruit_type: "2" gives "中介" and anything else "个人",
        // followed by a slash and short_issue_time, e.g. "中介/X" for recruit_type "2" and
        // short_issue_time "X".
        String rent_type = data.optString("recruit_type");
        holder.sourceAndTime.setText((rent_type.equals("2") ? "中介" : "个人") + time);
    }

    /**
     * Types 1 and 2 both send rent_type "2" and out_flag. The detail page also gets persion_id,
     * while the edit page gets the row position and is started with request code 258. Any other
     * type makes the click do nothing.
     */
    private void bindItemClick(View convertView, final int position, final String outFlag, final String personId) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {//查看详情
                    HashMap<String, String> map = new HashMap<>();
                    map.put("rent_type", "2");
                    map.put("out_flag", outFlag);
                    map.put("persion_id", personId);
                    CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, map);
                } else if (type == 2) {//修改发布房源
                    HashMap<String, String> map = new HashMap<>();
                    map.put("rent_type", "2");
                    map.put("out_flag", outFlag);
                    map.put("position", String.valueOf(position));
                    CommonUtils.startActivity(activity, FaBuFangYuanActivity.class, map,258);
                }
            }
        });
    }

    private void bindRefreshClick(final RelativeLayout layout, final String outFlag) {

        layout.setOnClickListener(new View.OnClickListener() {//刷新
            @Override
            public void onClick(View v) {
                // The button stays disabled until the reply arrives, so repeated taps cannot queue
                // refresh requests; finally re-enables it on every outcome.
                layout.setEnabled(false);
                NetWorkRequest.request(activity, "refresh_rent&out_flag=" + outFlag, null, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing success key makes getBoolean throw, which lands in the
                            // catch and shows the generic failure toast.
                            ToastUtils.showToast(json.getBoolean("success") ? "刷新成功" : json.optString("msg"));
                        } catch (Exception ex) {
                            ToastUtils.showToast("刷新失败");
                            LogUtils.logError(ex.getLocalizedMessage());
                        } finally {
                            layout.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    private void bindDeleteClick(final RelativeLayout layout, final int position, final String outFlag) {
        layout.setOnClickListener(new View.OnClickListener() {//删除
            @Override
            public void onClick(View v) {
                //询问框
                layout.setEnabled(false);
                // The button stays disabled while the confirmation dialog is open: confirm
                // re-enables it after the reply, and cancel re-enables it at once.
                final CommonHintDialog dialog = new CommonHintDialog(activity, "是否确定删除此房源");
                dialog.setListener(new CommonHintDialog.HintDialogListener() {
                    @Override
                    public void onConfirm() {
                        NetWorkRequest.request(activity, "delete_rent&out_flag=" + outFlag, null, new StringCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    boolean success = json.getBoolean("success");
                                    if (success) {
                                        // Removes by the position captured when this row was
                                        // bound; notifyDataSetChanged then rebinds the visible
                                        // rows, so later clicks carry fresh positions.
                                        items.remove(position);
                                        notifyDataSetChanged();
                                        // Once the last listing is removed, the host activity is
                                        // asked for its empty page state.
                                        if (items.size() == 0) {
                                            ((MyAlreadyReleasedHouseActivity) activity).showPageState(3, "暂无信息！");
                                        }
                                    }
                                    ToastUtils.showToast(success ? "删除成功" : json.optString("msg"));
                                } catch (Exception ex) {
                                    ToastUtils.showToast("删除失败");
                                    LogUtils.logError(ex.getLocalizedMessage());
                                } finally {
                                    layout.setEnabled(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        layout.setEnabled(true);
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Opens the edit page with the same extras as a type 2 row click, but with request code 257
     * instead of 258.
     */
    private void bindModifyClick(RelativeLayout layout, final int position, final String outFlag) {
        layout.setOnClickListener(new View.OnClickListener() {//修改发布房源
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("rent_type", "2");
                map.put("out_flag", outFlag);
                map.put("position",String.valueOf(position));
                CommonUtils.startActivity(activity, FaBuFangYuanActivity.class, map,257);
            }
        });
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the layout lookups.
     */
    class ReleasedHouseViewHolder {

        private TextView title;
        private TextView addressAndSize;
        private TextView statusText;
        private TextView price;
        private TextView sourceAndTime;
        private TextView deleteReason;

        // operation
        private RelativeLayout refreshButton;
        private RelativeLayout modifyButton;
        private RelativeLayout deleteButton;

        private LinearLayout operationButtons;

        // lines
        private View operationLine;
        private View deleteReasonLine;
    }
}
