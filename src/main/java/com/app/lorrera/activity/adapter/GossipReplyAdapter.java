/*
 * Lists reply messages on gossip posts from JSON objects. Each row shows who replied, the text
 * they answered and the time. Rows of type "1" show only the replier's name. Other rows show the
 * name followed by the reply content as HTML, with only the content wrapped in a #333333 font
 * color. Tapping any row opens GossipDetailActivity with that row's gossip_id.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.GossipDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 八卦回复消息
 */

public class GossipReplyAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private final LayoutInflater inflater;

    public GossipReplyAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list object and redraws.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // The item is read before the view is prepared, so it is fetched even when the row is
        // newly inflated.
        final JSONObject replyInfo = items.get(position);
        if (view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.activity_gossip_reply_message_item, null);
            holder.replyNameContentView = (TextView) view.findViewById(R.id.tv_replyNameAndContent);
            holder.replyAgreeView = (TextView) view.findViewById(R.id.tv_replyAgree);
            holder.baGuaContentView = (TextView) view.findViewById(R.id.tv_baGuaContent);
            holder.replyTimeView = (TextView) view.findViewById(R.id.tv_replyTime);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // For a row of type "1", the name-only view shows "name :" and the name-and-content view
        // is gone. Any other type, including a missing one read as "", does the reverse.
        holder.replyAgreeView.setVisibility("1".equals(replyInfo.optString("type")) ? View.VISIBLE : View.GONE);
        holder.replyNameContentView.setVisibility("1".equals(replyInfo.optString("type")) ? View.GONE : View.VISIBLE);
        String replyName = replyInfo.optString("name");
        String baGuaName = replyInfo.optString("to_name");
        String replyContent = replyInfo.optString("content");
        String baGuaContent = replyInfo.optString("to_content");
        String replyTime = replyInfo.optString("create_time");

        holder.replyAgreeView.setText(replyName+" :");
        holder.replyNameContentView.setText(Html.fromHtml(replyName+" : "+"<font color='#333333'>"+replyContent+"</font>"));
        // The " : " separator is added only when to_name is not empty. For example, to_name ""
        // with to_content "abc" shows "abc", while to_name "X" shows "X : abc".
        holder.baGuaContentView.setText(baGuaName + (TextUtils.isEmpty(baGuaName)?"":" : ")+baGuaContent);
        holder.replyTimeView.setText(replyTime);
        final String gossipId = replyInfo.optString("gossip_id");
        // The listener is set on every bind, so a recycled row always opens the gossip it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击回复item跳转八卦详情
                CommonUtils.startActivity(activity, GossipDetailActivity.class,"gossip_id",gossipId);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView replyAgreeView;
        TextView replyNameContentView;

        TextView baGuaContentView;

        TextView replyTimeView;
    }
}
