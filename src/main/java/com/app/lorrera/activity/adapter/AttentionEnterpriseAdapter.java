/*
 * Shows the companies the user follows, built from JSON objects, and lets the user open a company
 * or unfollow it. getView binds each row from the company_name, company_bright_spot and logo_path
 * fields. Tapping the row opens CompanyDetailActivity with the item's company_flag, while tapping
 * the attention label calls cancelAttention. On confirm, cancelAttention sends
 * set_attention_company with status 0 and removes the row when the response reports success. The
 * host must be an AttentionEnterpriseActivity, because the unfollow path casts the activity to use
 * its loading dialog and empty-state methods.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.AttentionEnterpriseActivity;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.callback.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtils;
import com.app.lorrera.widget.CommonHintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注的企业
 */

public class AttentionEnterpriseAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts empty so getCount returns 0 before data arrives. setItems keeps the caller's list
     * object itself, so removals made here also change that list.
     */
    private List<JSONObject> items = new ArrayList<>();

    public AttentionEnterpriseAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<JSONObject> items) {
        // A null list is ignored and the old items stay, but the list is still told to redraw.
        if (items != null) this.items = items;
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
        View view = convertView;
        ViewHolder holder;
        // Any exception while binding is only logged, and the view as it stands is returned.
        try {
            // Rows are recycled: a reused view already carries its ViewHolder as its tag, so the
            // findViewById lookups run only once per inflated row.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_attention_enterprise, parent, false);
                holder.companyNameView = (TextView) view.findViewById(R.id.tv_companyName);
                holder.companyInfoView = (TextView) view.findViewById(R.id.tv_companyInfo);
                holder.attentionView = (TextView) view.findViewById(R.id.tv_attention);
                holder.companyLogo = (ImageView) view.findViewById(R.id.iv_companyLogo);
                view.setTag(holder);
            }
            final JSONObject item = items.get(position);
            final String companyName = item.optString("company_name");
            final String companyId = item.optString("company_id");
            final String companyFlag = item.optString("company_flag");
            final String logoPath = item.optString("logo_path");
            ImageLoader.getInstance().bindImage(activity, holder.companyLogo, logoPath, R.mipmap.company_default_img);
            holder.companyNameView.setText(companyName);
            holder.companyInfoView.setText(item.optString("company_bright_spot"));
            // Both listeners are set on every bind, not only at inflation, so a recycled row
            // always acts on the item now bound at this position.
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAttention(companyName, companyId, position);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("company_flag", companyFlag);
                    CommonUtils.startActivity(activity, CompanyDetailActivity.class, params);
                }
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return view;
    }

    private void cancelAttention(final String companyName, final String companyId, final int position) {
        // Asks the user to confirm unfollowing the named company. Touching outside the dialog does
        // not close it.
        CommonHintDialog hintDialog = new CommonHintDialog(activity, "确定要取消对" + companyName + "的关注吗?");
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.show();
        hintDialog.setListener(new CommonHintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                HashMap<String, String> params = new HashMap<>();
                params.clear();
                params.put("company_id", companyId);
                // Status 0 is the value this request sends to set_attention_company to clear the
                // follow for companyId.
                params.put("status", "0");
                ((AttentionEnterpriseActivity) activity).showLoadingDialog("正在取消...");
                NetWorkRequest.request(activity, "set_attention_company", params, new StringCallback() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            if (new JSONObject(content).optBoolean("success")) {
                                ToastUtils.showToast("取消关注成功");
                                // Removes the item at the position captured when the row was
                                // bound, then redraws. When the list becomes empty, the activity
                                // switches to its empty state 3 with a "no followed companies"
                                // message.
                                items.remove(position);
                                notifyDataSetChanged();
                                if (items.size() <= 0) {
                                    ((AttentionEnterpriseActivity) activity).showLoadingState(3, "您还没有关注的企业");
                                }
                            } else {
                                ToastUtils.showToast("取消关注失败");
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e.getLocalizedMessage());
                        } finally {
                            ((AttentionEnterpriseActivity) activity).dismissLoadingDialog();
                        }
                    }
                });
            }

            // Cancelling leaves the follow unchanged and sends nothing.
            @Override
            public void onCancel() {

            }
        });
    }

    class ViewHolder {
        private TextView companyNameView;
        private TextView companyInfoView;
        private TextView attentionView;
        private ImageView companyLogo;
    }
}
