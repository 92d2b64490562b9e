/*
 * Lists search tags in a RecyclerView, with each row showing a JSONObject's tag_name. setLabels
 * swaps in the caller's list without notifying the adapter. Tapping a row opens
 * ChatSearchLabelDetailActivity, passing that tag's account_list as a JSON string and the shown
 * name as the title, but only when the array exists and is non-empty.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatSearchLabelDetailActivity;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSearchLabelAdapter extends BaseRecyclerViewAdapter {

    private List<JSONObject> labels = new ArrayList<>();
    private Activity activity;

    public ChatSearchLabelAdapter(Activity mActivity) {
        activity = mActivity;
    }

    /**
     * 设置标签数据
     *
     * @param labels 标签数据
     */
    public void setLabels(List<JSONObject> labels) {
        // A null argument keeps the current list. This method does not notify the adapter, so the
        // rows only change once something else triggers a refresh.
        if (null != labels) {
            this.labels = labels;
        }
    }

    @Override
    public int getDataCount() {
        return labels.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new LabelViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_chat_search_label, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int position, int dataIndex) {
        // A failed cast or lookup is logged, and the row is left as it was.
        try {
            final LabelViewHolder labelHolder = (LabelViewHolder) holder;
            final JSONObject object = labels.get(dataIndex);
            labelHolder.labelName.setText(object.optString("tag_name"));
            labelHolder.itemView.setOnClickListener(view -> {
                // account_list is read when the row is tapped, not when it is bound; if it is
                // missing or empty, the tap does nothing.
                final JSONArray details = object.optJSONArray("account_list");
                if (details != null && details.length() > 0) {
                    Intent intent = new Intent(activity, ChatSearchLabelDetailActivity.class);
                    intent.putExtra("searchLabelDetailData", details.toString());
                    // The title comes from the bound text view, so it matches the tag_name that
                    // was displayed.
                    intent.putExtra("searchLabelDetailTitleData", labelHolder.labelName.getText().toString());
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Keeps the row's root view for the click listener and its single label TextView.
     */
    private class LabelViewHolder extends DefaultViewHolder {
        private View itemView;
        private TextView labelName;

        public LabelViewHolder(View view) {
            super(view);
            this.itemView = view;
            labelName = (TextView) view.findViewById(R.id.tv_labelName);
        }
    }
}
