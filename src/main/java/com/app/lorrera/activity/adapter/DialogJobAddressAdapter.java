/*
 * Lists job addresses from a JSONArray inside a dialog, one text row per entry. Tapping a row
 * opens AddressRouteActivity with that address and the PoiInfo given at construction. The array is
 * kept as passed in, and its length is read again on every count.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.AddressRouteActivity;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;

/**
 * 地址弹窗适配器
 */
public class DialogJobAddressAdapter extends RecyclerView.Adapter {

    private Context context; //上下文
    private JSONArray addresses; //地址列表
    private PoiInfo poiInfo; //传给路线页面的位置信息

    public DialogJobAddressAdapter(Context context, JSONArray addresses, PoiInfo poiInfo) {
        this.context = context;
        this.addresses = addresses;
        this.poiInfo = poiInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the array as it stands now; changes made to it show only after a
        // notify.
        return addresses.length();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new DialogJobAddressAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_job_address, parent, false));
    }

    public void bindItem(ViewHolder viewHolder, int position) {
        // optString returns "" for an index with no value, so such a row shows blank text but
        // still opens the route screen.
        final String address = addresses.optString(position); //拿到地址
        viewHolder.addressView.setText(address);
        viewHolder.addressView.setOnClickListener(v -> {
            //打开地址路线页面
            AddressRouteActivity.start(context, address, poiInfo);
        });
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;

        public ViewHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.tv_address);
        }
    }

}
