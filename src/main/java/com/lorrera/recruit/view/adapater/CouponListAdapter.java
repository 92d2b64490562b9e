/*
 * Binds coupon JSON objects to ListView rows, one row per object. The caller hands over the list
 * through setItems, and getView reads the "used", "total", "end_time" and "status" keys with
 * optString, so a missing key shows as an empty string rather than failing. Rows are reused
 * through a holder kept in the view tag, so every field is written again on each bind, including
 * whether the status badge is visible.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponListAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();

    private LayoutInflater inflater;

    public CouponListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Stores the list reference as given. No refresh is triggered here, so the caller must notify
     * the ListView after replacing data, and null is not guarded, so getCount would throw on it.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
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
        // The row position doubles as the id, so ids are not stable when the list changes.
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponItemHolder itemHolder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only when a new row is inflated.
        if (view==null) {
            itemHolder = new CouponItemHolder();
            view = inflater.inflate(R.layout.enp_fragment_tui_guamg_jin_listview_item, null);
            itemHolder.useMoneyView= (TextView)view.findViewById(R.id.tv_use_money);
            itemHolder.statusView= (TextView)view.findViewById(R.id.tv_state);
            itemHolder.totalView= (TextView)view.findViewById(R.id.tv_all_money);
            itemHolder.endTimeView = (TextView)view.findViewById(R.id.tv_end_time);
            view.setTag(itemHolder);
        }else {
            itemHolder = (CouponItemHolder)view.getTag();
        }
        final JSONObject jsonObject = items.get(i);
        itemHolder.useMoneyView.setText(Html.fromHtml("已使用：<font color=#ff5105>" + jsonObject.optString("used") + "元</font>"));
        itemHolder.totalView.setText("面值："+jsonObject.optString("total"));
        itemHolder.endTimeView.setText("过期时间："+jsonObject.optString("end_time"));
        String statusStr = jsonObject.optString("status");
        // Visibility is restored first because a recycled row may have been hidden by the final
        // else branch while showing an earlier item.
        itemHolder.statusView.setVisibility(View.VISIBLE);
        // Only the exact strings "有效" and "无效" get a coloured badge with a matching background.
        // Any other value, including the empty string from a missing key, hides the badge.
        if(statusStr.equals("有效")){
            itemHolder.statusView.setTextColor(activity.getResources().getColor(R.color.color_4e74d9));
            itemHolder.statusView.setText("有效");
            itemHolder.statusView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_dee8ff_stroke_4e74d9_corners2));
        }else if(statusStr.equals("无效")){
            itemHolder.statusView.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            itemHolder.statusView.setText("无效");
            itemHolder.statusView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_f3f3f3_stroke_cccccc_corners2));
        }else {
            itemHolder.statusView.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return view;
    }

    /**
     * Caches one row's four TextViews so that rebinding a recycled row needs no view lookups.
     */
    public class CouponItemHolder{
        private TextView useMoneyView;
        private TextView statusView;
        private TextView totalView;
        private TextView endTimeView;
    }
}
