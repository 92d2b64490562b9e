/*
 * Shows a JSONArray of manager profiles as pager pages, one inflated card per entry, each with a
 * round photo and the name, position and details. instantiateItem adds the card to the container
 * and returns it as the page key; isViewFromObject matches the key by identity, and destroyItem
 * removes it.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerPagerAdapter extends PagerAdapter {

    private Context context;

    public ManagerPagerAdapter(Context context, JSONArray managers) {
        this.context = context;
        this.managers = managers;
    }

    private JSONArray managers;

    @Override
    public int getCount() {
        // managers must not be null; its length is the page count.
        return managers.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View introduceView = LayoutInflater.from(context).inflate(R.layout.item_manager_detail, container, false);

        ImageView iv_managerPhoto=introduceView.findViewById(R.id.iv_managerPhoto);
        TextView tv_managerName=introduceView.findViewById(R.id.tv_managerName);
        TextView tv_managerPosition=introduceView.findViewById(R.id.tv_managerPosition);
        TextView tv_managerDetail=introduceView.findViewById(R.id.tv_managerDetail);
        // Each entry must be a JSONObject, since a non-object entry gives null here and the next
        // line reads from it.
        JSONObject manager = managers.optJSONObject(position);
        ImageLoader.getInstance().displayCircle(context, manager.optString("single_img"), iv_managerPhoto, R.mipmap.chat_user_default);
        tv_managerName.setText(manager.optString("name"));
        tv_managerPosition.setText(manager.optString("position"));
        tv_managerDetail.setText(manager.optString("details"));
        container.addView(introduceView);
        return introduceView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}
