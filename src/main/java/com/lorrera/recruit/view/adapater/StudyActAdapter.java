/*
 * Lists HR learning activities as rows of the course-item layout, each with a cover image, name,
 * time, address and fee badge. setItems replaces the JSON list, and getView binds each row through
 * a cached ActItemHolder. Each row's click listener opens the activity's detail page in
 * X5WebViewActivity, built from that row's activity_id.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.utils.ImageLoader;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.view.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * HR learning activities (all activities, or one lecturer's). Rows use the course row layout; a
 * tap opens the activity's page.
 */
public class StudyActAdapter extends BaseAdapter {
    /**
     * Kept for image loading and for starting the detail page from row clicks.
     */
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public StudyActAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the list without notifying; the caller refreshes.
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ActItemHolder holder;
        // New rows look up their views once and store them in the holder via setTag. Recycled rows
        // take the holder back from getTag.
        if (view == null) {
            holder = new ActItemHolder();
            view = inflater.inflate(R.layout.enp_fragment_study_class_listview_item, null);
            holder.nameView = view.findViewById(R.id.tv_class_name);
            holder.timeView = view.findViewById(R.id.tv_class_teacher);
            // The course layout's teacher and learn-count views are reused here for the activity
            // time and address.
            holder.addressView = view.findViewById(R.id.tv_class_learn_count);
            holder.priceView = view.findViewById(R.id.tv_class_price);
            holder.salePriceView = view.findViewById(R.id.tv_class_sale_price);
            holder.coverImage = view.findViewById(R.id.ri_act_img);
            // The course layout's boutique badge is hidden once, when the row is inflated, and
            // stays hidden on every reuse.
            view.findViewById(R.id.iv_boutique).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ActItemHolder) view.getTag();
        }
        final JSONObject item = items.get(i);
        String imageUrl = item.optString("image_url");
        // The default image and the URL tag are set before any loading, so a recycled row drops
        // the previous row's cover. A row with no image_url keeps the default.
        holder.coverImage.setImageResource(R.mipmap.enp_default_img_);
        holder.coverImage.setTag(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().loadImageCached(activity, imageUrl, holder.coverImage, R.mipmap.enp_default_img_, true);
        }
        holder.nameView.setText(item.optString("activity_name"));
        holder.timeView.setText("时间：" + item.optString("activity_time"));
        holder.addressView.setText("地点：" + item.optString("address"));

        // Same fee display as the course list: "1" free, "2" sale price with the struck-through
        // original price, anything else no price.
        String feeType = item.optString("fee_type");
        // Visibility is set on every bind for every fee type, so a recycled row never keeps the
        // badge or price of the row it showed before.
        holder.salePriceView.setVisibility("1".equals(feeType) || "2".equals(feeType) ? View.VISIBLE : View.GONE);
        holder.priceView.setVisibility("2".equals(feeType) ? View.VISIBLE : View.GONE);
        if ("1".equals(feeType)) {
            holder.salePriceView.setText("免费");
            holder.salePriceView.setBackgroundResource(R.mipmap.enp_activity_free_but);
        } else if ("2".equals(feeType)) {
            holder.salePriceView.setText(item.optString("now_fee"));
            holder.salePriceView.setBackgroundResource(R.mipmap.enp_activity_charge_but);
            holder.priceView.setText("原价：" + item.optString("origin_fee"));
            // setFlags replaces all paint flags, which is why the anti-alias flag is passed
            // together with the strike-through flag.
            holder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        // A new listener is set on every bind and captures this row's item, so a recycled row
        // opens the detail of what it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail URL is the H5 base URL followed by activity_detail and the
                // activity_id joined with an ampersand.
                CommonUtils.startActivity(activity, X5WebViewActivity.class, "url",
                        AppConfig.getH5Url() + "activity_detail&activity_id=" + item.optString("activity_id"));
            }
        });
        return view;
    }

    /**
     * View holder stored as the row's tag; its fields are only read and written in getView.
     */
    class ActItemHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView addressView;
        private TextView priceView;
        private TextView salePriceView;
        private ImageView coverImage;
    }
}
