/*
 * Lists map POI search results, highlighting the current keyword in each name and address. The row
 * holding the same PoiInfo object as HomeAddressCache gets a location icon instead of the spot
 * icon. When setNewData receives no results, a "no data" header is shown; it is hidden again when
 * results arrive.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.widget.HighlightTextView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ModifyAddressAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {
    private Context context;
    /**
     * Read on each bind, so setKeyword must come before the data is set or the adapter is notified
     * for the highlight to change.
     */
    private String keyword = "";
    private View emptyView;

    public ModifyAddressAdapter(Context ctx, List<PoiInfo> data) {
        super(R.layout.item_modify_address, data);
        context = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo item) {
        bindItem(helper, item);
    }

    /**
     * The icon test compares references, so only the exact PoiInfo instance held by
     * HomeAddressCache gets the location icon, and an equal copy gets the spot icon.
     */
    protected void bindItem(BaseViewHolder holder, PoiInfo item) {
        HighlightTextView nameView = (HighlightTextView) holder.getView(R.id.tv_addressName);
        HighlightTextView addressView = (HighlightTextView) holder.getView(R.id.tv_addressDetail);

        nameView.setHighlightText(item.name, keyword);
        addressView.setHighlightText(item.address, keyword);

        //设置文字左边小图标
        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(((item == HomeAddressCache.getAddress()) ?
                R.mipmap.address_location_icon : R.mipmap.address_spot_icon), 0, 0, 0);
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    @Override
    public void setNewData(List<PoiInfo> msgs) {
        super.setNewData(msgs);

        // A null or empty list shows the empty view, and any results hide it.
        updateEmptyView(msgs == null || msgs.size() == 0);
    }

    private void updateEmptyView(boolean show) {
        if (show) {
            if (null == emptyView) {
                // The view is inflated and added as a header only once. After that it is toggled
                // by visibility rather than removed, so at most one empty header ever exists.
                emptyView = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(emptyView);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
