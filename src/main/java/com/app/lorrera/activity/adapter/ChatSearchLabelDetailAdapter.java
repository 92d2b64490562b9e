/*
 * Renders the accounts under one search tag, read from a JSONArray, as rows with a name, an avatar
 * and a company/station line. Tapping a row opens ChatActivity with the account's wangyi_account
 * passed as im_targetUserId. setDetails swaps in a new array without notifying the adapter, and
 * each row reads its entry by index with optJSONObject.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSearchLabelDetailAdapter extends BaseRecyclerViewAdapter {
    /**
     * Starts as an empty array, so the count is 0 until setDetails supplies data.
     */
    private JSONArray details = new JSONArray();

    private Activity activity;


    public ChatSearchLabelDetailAdapter(Activity mActivity) {
        activity = mActivity;
    }

    /**
     * 设置标签详情数据
     *
     * @param details 标签详情数据
     */
    public void setDetails(JSONArray details) {
        // A null argument keeps the current array.
        if (null != details) {
            this.details = details;
        }
    }


    @Override
    public int getDataCount() {
        return details.length();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new DetailViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.item_chat_search_label_detail, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int position, int dataIndex) {
        try {
            final DetailViewHolder detailHolder = (DetailViewHolder) holder;
            // optJSONObject returns null when the entry is not an object; the optString calls
            // below then throw, and the catch logs the error and leaves the row unbound.
            final JSONObject object = details.optJSONObject(dataIndex);
            //姓名
            detailHolder.hrName.setText(object.optString("user_name"));
            //头像
            ImageLoader.getInstance().loadImage(activity, object.optString("head_photo"),
                    detailHolder.headerImage, R.mipmap.chat_user_default);
            //添加时间
            detailHolder.timeText.setText(object.optString(""));
            //公司名称、职位
            String companyName = object.optString("company_shortname");
            String station = object.optString("station");
            // When both fields have text they are joined with a middle dot, e.g. company "A" and
            // station "B" give "A · B"; when only one has text, it is shown alone.
            if (!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(station)) {
                detailHolder.companyName.setText(MessageFormat.format("{0} · {1}", companyName, station));
            } else if (!TextUtils.isEmpty(companyName)) {
                detailHolder.companyName.setText(MessageFormat.format("{0}", companyName));
            } else if (!TextUtils.isEmpty(station)) {
                detailHolder.companyName.setText(MessageFormat.format("{0}", station));
            }

            //跳转会话
            detailHolder.itemView.setOnClickListener(view -> CommonUtils.startActivity(activity, ChatActivity.class, "im_targetUserId", object.optString("wangyi_account")));
        } catch (Exception e) {
            // Any failure while binding is logged rather than rethrown, so one bad entry does not
            // stop the list.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Keeps the row's root view for the click listener, plus the name, company line, time and
     * avatar views.
     */
    private class DetailViewHolder extends DefaultViewHolder {
        private View itemView;
        private TextView hrName, companyName, timeText;
        private ImageView headerImage;

        public DetailViewHolder(View view) {
            super(view);
            this.itemView = view;
            hrName = (TextView) view.findViewById(R.id.tv_labelDetailHrName);
            headerImage = (ImageView) view.findViewById(R.id.iv_labelDetailHrHeader);
            companyName = (TextView) view.findViewById(R.id.tv_labelDetailHrNCompanyName);
            timeText = (TextView) view.findViewById(R.id.tv_labelDetailTime);

        }
    }
}
