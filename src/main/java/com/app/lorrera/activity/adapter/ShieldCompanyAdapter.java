/*
 * Lists blocked keywords, one JSON object per row showing its keyword, with a remove icon on each
 * row. A tap on that icon passes the item's keyword_code, its position and the keyword to the
 * listener set through setRefuseListener. The adapter does not remove the item itself; the list
 * changes only when setKeywords is called with new data.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShieldCompanyAdapter extends BaseAdapter {

    /**
     * 屏蔽关键词数据
     */
    private List<JSONObject> keywords = new ArrayList<>();
    /**
     * Context 对象
     */
    private Activity activity;

    /**
     * 构造 Adapter 对象
     * @param activity Activity
     */
    public ShieldCompanyAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 刷新屏蔽关键词数据
     * @param keywords List（JSONObject）
     */
    public void setKeywords(List<JSONObject> keywords) {
        // A null list is ignored and no refresh happens.
        if (keywords != null) {
            this.keywords = keywords;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the listener below captures exactly this call's
        // item and position.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_shield_company, parent, false);
        TextView keywordText = (TextView) view.findViewById(R.id.tv_companyName);
        ImageView refuse = (ImageView) view.findViewById(R.id.iv_refuseCompany);
        final JSONObject item = keywords.get(position);
        final String keyword = item.optString("keyword");
        keywordText.setText(keyword);
        //取消点击事件
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refuseListener is called directly, so setRefuseListener must run before any
                // remove icon can be tapped.
                refuseListener.onRefuse(item.optString("keyword_code"), position, keyword);
            }
        });
        return view;
    }

    /**
     * 取消屏蔽事件接口
     */
    public interface KeywordRefuseListener {
        /**
         * 取消屏蔽事件
         * @param code 取消屏蔽关键词的Code
         * @param keyword 取消屏蔽关键词的内容
         * @param position 选中Item
         */
        void onRefuse(String code, int position, String keyword);
    }

    /**
     * Receives every remove tap; only one listener is held, and each setRefuseListener call
     * replaces it.
     */
    private KeywordRefuseListener refuseListener;

    /**
     * 设置屏蔽事件接口
     * @param listener KeywordRefuseListener
     */
    public void setRefuseListener(KeywordRefuseListener listener) {
        this.refuseListener = listener;
    }

}
