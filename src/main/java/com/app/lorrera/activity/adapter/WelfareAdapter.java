/*
 * Adapts a JSON array of company welfares to rows of an icon and a name in a recycler list shown
 * in a bottom sheet. The icon loads from img_white, with a placeholder image passed to the loader,
 * and the name comes from reward_name.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司福利列表（底部弹窗中）
 */
public class WelfareAdapter extends RecyclerView.Adapter<WelfareAdapter.WelfareHolder> {

    private Activity activity;
    private JSONArray welfares;

    public WelfareAdapter(Activity activity, JSONArray welfares) {
        this.activity = activity;
        // A null array becomes empty, so getItemCount and binding never see null.
        this.welfares = welfares == null ? new JSONArray() : welfares;
    }

    @Override
    public WelfareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WelfareHolder(LayoutInflater.from(activity).inflate(R.layout.item_company_welfare, parent, false));
    }

    @Override
    public void onBindViewHolder(WelfareHolder holder, int position) {
        JSONObject welfare = welfares.optJSONObject(position);
        ImageLoader.getInstance().display(activity, welfare.optString("img_white"), holder.icon, R.mipmap.details_icon_nothing);
        holder.name.setText(welfare.optString("reward_name"));
    }

    @Override
    public int getItemCount() {
        return welfares.length();
    }

    static class WelfareHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        WelfareHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_welfareImg);
            name = itemView.findViewById(R.id.tv_welfareText);
        }
    }
}
