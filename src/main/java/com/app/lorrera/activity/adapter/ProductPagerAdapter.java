/*
 * Builds one product page per entry of a JSON array. Each page shows the name and details, and the
 * first image when there is one. The page number reads as the first of the image count, and
 * tapping the photo opens the full image viewer on the product's image list. Pages are inflated
 * fresh on each instantiation and removed by the object returned.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.LookAtTheBigPictureActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPagerAdapter extends PagerAdapter {
    private Activity activity;
    private JSONArray products;

    public ProductPagerAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.products = items;
    }

    @Override
    public int getCount() {
        // There is one page per array entry.
        return products.length();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {// 初始化position位置的界面
        // The page is inflated with attachToRoot false so that the layout params come from the
        // container. It is attached explicitly after it is filled.
        View pageView = LayoutInflater.from(activity).inflate(R.layout.item_product_detail, view, false);
        ImageView photoView = pageView.findViewById(R.id.iv_productPhoto);
        TextView titleView = pageView.findViewById(R.id.tv_productName);
        TextView pageNumberView = pageView.findViewById(R.id.tv_productImageNumber);
        TextView detailView = pageView.findViewById(R.id.tv_productDetail);

        JSONObject item = products.optJSONObject(position);
        JSONArray images = item.optJSONArray("imgs");
        if (null != images && (images.length() > 0)) {
            // Collects every image URL so the full-size viewer can page through them all.
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                list.add(images.optString(i));
            }

            //有图片才能显示页码
            pageNumberView.setText(MessageFormat.format("1/{0}", images.length()));
            pageNumberView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayWithError(activity, images.optString(0), photoView, R.mipmap.weijiazaizhaopianx1, CommonUtils.dip2px(5.0F));
            // Opens the viewer at index 0 with the full URL list captured above.
            photoView.setOnClickListener(view1 -> LookAtTheBigPictureActivity.start(activity, 0, list, null));
        } else {
            // Without images, the page number is hidden and the photo keeps no click listener from
            // this code.
            pageNumberView.setVisibility(View.GONE);
        }
        titleView.setText(item.optString("name"));
        detailView.setText(item.optString("details"));
        view.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object obj) {// 从ViewGroup中移除当前的页卡
        // Removes the exact view that instantiateItem returned for this page.
        view.removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {// 判断是否由对象生成界面
        // Works because instantiateItem returns the page view itself as the key.
        return (arg1 == arg0);
    }
}
