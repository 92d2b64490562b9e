/*
 * Pages through pre-built views, one per JSON info entry. Each view's image, title, position and
 * details are filled when the page is instantiated, and the view is removed from the pager when
 * the page is destroyed. The page count comes from infos, while views is indexed by the same
 * position, so views must hold at least as many entries as infos.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> views = null;
    private List<JSONObject> infos = null;
    private Activity activity;
    private int pageCount;

    public MyViewPagerAdapter(Activity activity, List<View> views, List<JSONObject> infos) {
        this.activity = activity;
        this.views = views;
        this.infos = infos;
        pageCount = views.size();
    }

    @Override
    public int getCount() {// 取得页卡个数
        // The count comes from infos rather than views, so both lists must stay in step.
        return infos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {// 初始化position位置的界面
        int idx = position % pageCount;
        // The same view instance is reused each time this page is created. destroyItem removes it
        // from the pager first, which lets it be added again without already having a parent.
        View viewForCount = views.get(position);
        ImageView product_image = (ImageView) viewForCount.findViewById(R.id.iv_productIntroduce);
        TextView productTitle = (TextView) viewForCount.findViewById(R.id.tv_productTitle);
        TextView tv_location = (TextView) viewForCount.findViewById(R.id.tv_positionName);
        TextView productIntroduce = (TextView) viewForCount.findViewById(R.id.tv_productIntroduce);
        TextView tv_productImageNumber = (TextView) viewForCount.findViewById(R.id.tv_productImageNumber);
        // The image count is hidden, the intro is capped at five lines and the location is shown.
        // These are forced on every instantiation regardless of the layout's defaults.
        tv_productImageNumber.setVisibility(View.GONE);
        productIntroduce.setMaxLines(5);
        tv_location.setVisibility(View.VISIBLE);

        JSONObject item = infos.get(position);

        // Replaces the layout's image size with a fixed 95 by 110 dp box and a 10 dp end margin,
        // converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = CommonUtils.dip2px(110.0F);
        layoutParams.width = CommonUtils.dip2px(95.0F);
        layoutParams.setMarginEnd(CommonUtils.dip2px(10.0F));
        product_image.setLayoutParams(layoutParams);
        ImageLoader.getInstance().loadImage(activity, item.optString("single_img"), product_image, R.mipmap.weijiazaizhaopianx1);
        productTitle.setText(item.optString("name"));
        // The " / " prefix makes the position read as a continuation of the title next to it.
        tv_location.setText(" / " + item.optString("position"));
        productIntroduce.setText(item.optString("details"));

        view.addView(viewForCount);
        return viewForCount;

    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {// 从ViewGroup中移除当前的页卡
        // Removes the view by position from views, which is the same instance instantiateItem
        // returned for that position.
        view.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {// 判断是否由对象生成界面
        // Works because instantiateItem returns the page view itself as the key.
        return (view == o);
    }
}
