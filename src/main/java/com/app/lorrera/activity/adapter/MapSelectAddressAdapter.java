/*
 * Lists Baidu POI search results with the keyword highlighted in each name and address, and tracks
 * one selected entry by data index. setNewData selects the first result and, when a home address
 * is set and selected, puts that home POI at the front. An empty result shows a no-data header. In
 * home mode (setShowHomeAddress) the selected row gets a button for setting or changing the home
 * address, and a tap on it reports to the listener. The setters other than setSelectedPosition do
 * not refresh the list, so their effect appears on the next bind or setNewData.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.widget.HighlightTextView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MapSelectAddressAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {
    public interface OnAddressSelectListener {
        void onAddressSelect(boolean isHome, PoiInfo poiInfo);
    }

    private View noDataView;
    /**
     * A data index that excludes header rows; -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private boolean showModify = false;
    private String highlightKeyword = "";
    private boolean homeSelected = false;
    private PoiInfo homePoi;
    private Context context;
    private OnAddressSelectListener listener;

    public MapSelectAddressAdapter(Context context, List<PoiInfo> data) {
        super(R.layout.item_map_select_address, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, PoiInfo poi) {
        HighlightTextView tv_addressTitle = helper.getView(R.id.tv_addressTitle);
        HighlightTextView tv_addressDetail = helper.getView(R.id.tv_addressDetail);
        tv_addressTitle.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
        tv_addressTitle.setHighlightText(poi.name, highlightKeyword);
        tv_addressDetail.setHighlightText(poi.address, highlightKeyword);
        helper.setImageResource(R.id.iv_addressIcon, R.mipmap.list_location_icon);
        if (showModify) {
            // Compared by reference, so a row counts as home only when it holds the same PoiInfo
            // instance, such as the one setNewData inserts.
            boolean isHome = homeSelected && (homePoi == poi);
            TextView tv_homeModify = helper.getView(R.id.tv_homeModify);
            if (isHome) {
                LinkSpan.appendImagePlaceholder(tv_addressTitle, poi.name, R.mipmap.place_home_img);
            }
            tv_homeModify.setOnClickListener(v -> {
                if (listener != null) {
                    // Passes true when the tapped row is not yet home (set it as home) and false
                    // when it is home (modify it).
                    listener.onAddressSelect(!isHome, poi);
                }
            });
            // Header rows are subtracted to get the data index. Example: once the no-data header
            // has been added, the header count is 1, so adapter position 1 maps to index 0.
            if (selectedIndex == helper.getAdapterPosition() - getHeaderLayoutCount()) {
                tv_homeModify.setVisibility(View.VISIBLE);
                tv_addressTitle.setTextColor(ContextCompat.getColor(context, R.color.color_0fd5c6));
                helper.setImageResource(R.id.iv_addressIcon, R.mipmap.list_location_on_icon);
                tv_homeModify.setText(isHome ? "修改" : "设为住址");
                // This overrides the visibility set above. The button stays visible only on the
                // home row or while no home is set, so a selected non-home row hides it once
                // another home exists.
                tv_homeModify.setVisibility(isHome || (homePoi == null) ? View.VISIBLE : View.GONE);
                tv_homeModify.setCompoundDrawablesRelativeWithIntrinsicBounds(isHome ? R.mipmap.place_modify_icon
                        : R.mipmap.place_home_icon, 0, 0, 0);
            } else {
                tv_homeModify.setVisibility(View.GONE);
            }
        } else {
            helper.setGone(R.id.tv_homeModify, false);
        }
    }

    /**
     * 设置住址是否选中
     */
    public void setHomeAddressSelected(boolean selected) {
        homeSelected = selected;
    }

    /**
     * 设置家的位置
     */
    public void setHomeAddress(PoiInfo poi) {
        homePoi = poi;
    }

    /**
     * 设置选中位置的索引
     */
    public void setSelectedPosition(int index) {
        // Unlike the other setters, this one redraws the whole list at once.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * 获取选中的位置
     */
    public PoiInfo getSelectedAddress() {
        // An index of -1 or one beyond the data returns null.
        if (selectedIndex >= 0 && selectedIndex < mData.size()) {
            return mData.get(selectedIndex);
        }
        return null;
    }

    /**
     * 设置高亮关键字
     */
    public void setKeyword(String keyword) {
        highlightKeyword = keyword;
    }

    /**
     * 是否显示修改选项
     */
    public void setShowHomeAddress(boolean showModify) {
        this.showModify = showModify;
    }

    /**
     * 设置选择地址监听
     */
    public void setOnHomeAddressClickListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setNewData(List<PoiInfo> data) {
        // 获取默认选中项
        if (data != null && data.size() > 0) {
            // Any non-empty result resets the selection to the first entry.
            selectedIndex = 0;
            // Inserts the home POI into the caller's list, which must be mutable. It is skipped
            // when that same instance is already first.
            if (homeSelected && (homePoi != null) && (homePoi != data.get(0))) {
                data.add(0, homePoi);
            }
        }
        super.setNewData(data);
        showNoDataView(data == null || data.size() == 0);
    }

    private void showNoDataView(boolean show) {
        if (show) {
            if (noDataView == null) {
                // The header is inflated and added once, then only shown or hidden, so the header
                // count used in bindItem stays 1 after the first empty result.
                noDataView = LayoutInflater.from(context).inflate(R.layout.item_address_no_data, null);
                addHeaderView(noDataView);
            }
            noDataView.setVisibility(View.VISIBLE);
        } else if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }
}
