/*
 * Shows company video cards in a recycler list built on BaseRecyclerViewAdapter. Each card has a
 * rounded cover and logo with fallback images, play, danmaku and attention counts, the company
 * name and property, and an optional highlight line. setItems swaps or empties the backing list
 * and redraws. Tapping a card opens its "url" in a web page after CommonUtils.convertUrl processes
 * it.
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
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 名企风采视频适配器
 */
public class FamousEnterpriseAdapter extends BaseRecyclerViewAdapter {

    private Activity activity; //上下文
    private List<JSONObject> items = new ArrayList<>(); //数据

    public FamousEnterpriseAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<JSONObject> items) {
        // Non-empty input replaces the reference without copying. Null or empty input clears the
        // current list in place, so if that list came from an earlier call, the caller's list is
        // emptied too.
        if (items != null && items.size() > 0) {
            this.items = items;
        } else {
            this.items.clear(); //没数据，清空列表
        }

        //刷新视图
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new EnterpriseViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_famous_enterprise, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int position, int dataPosition) {
        final EnterpriseViewHolder enterpriseHolder = (EnterpriseViewHolder) holder;
        final JSONObject item = items.get(dataPosition);

        //视频封面
        ImageLoader.getInstance().displayWithError(activity, item.optString("video_pic_path"), enterpriseHolder.videoImage,
                R.mipmap.find_loading, CommonUtils.dip2px(8.0F));

        //LOGO
        ImageLoader.getInstance().displayWithError(activity, item.optString("logo_path"), enterpriseHolder.logoImage,
                R.mipmap.company_default_img, CommonUtils.dip2px(5.0F));

        //视频播放数量、弹幕数、关注人数
        enterpriseHolder.playNumText.setText(item.optString("play_num"));
        enterpriseHolder.replyNumText.setText(item.optString("danmaku_num"));
        enterpriseHolder.collectNumText.setText(item.optString("attention_num"));

        //公司名
        enterpriseHolder.companyNameText.setText(item.optString("company_name"));

        //公司属性
        enterpriseHolder.companyInfoText.setText(item.optString("company_property"));

        //公司亮点
        final String companySpot = item.optString("company_bright_spot");
        // An empty highlight hides its view. Both branches set visibility because recycled holders
        // keep the previous card's state.
        if (!TextUtils.isEmpty(companySpot)) {
            enterpriseHolder.companyIntroduceText.setVisibility(View.VISIBLE);
            enterpriseHolder.companyIntroduceText.setText(companySpot);
        } else {
            enterpriseHolder.companyIntroduceText.setVisibility(View.GONE);
        }

        //点击条目
        enterpriseHolder.itemView.setOnClickListener(v -> {
            // The url is read at tap time. An empty value does nothing; otherwise it is passed
            // through convertUrl and opened with the flag "1".
            final String url = item.optString("url");
            if (!TextUtils.isEmpty(url)) {
                //处理链接后打开
                CommonUtils.openWebPage(activity, CommonUtils.convertUrl(url), "1");
            }
        });
    }

    /**
     * Caches the card's views once per inflated layout; binding only fills them.
     */
    private class EnterpriseViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        private ImageView videoImage; //视频预览图片
        private ImageView logoImage; //公司LOGO
        private TextView playNumText; //播放次数
        private TextView replyNumText; //弹幕数
        private TextView collectNumText; //关注数
        private TextView companyNameText; //公司名称
        private TextView companyInfoText; //公司属性
        private TextView companyIntroduceText; //公司亮点


        public EnterpriseViewHolder(View itemView) {
            super(itemView);
            videoImage = itemView.findViewById(R.id.iv_companyVideo);
            logoImage = itemView.findViewById(R.id.iv_companyLogo);
            playNumText = itemView.findViewById(R.id.tv_playNum);
            replyNumText = itemView.findViewById(R.id.tv_replyNum);
            collectNumText = itemView.findViewById(R.id.tv_collectNum);
            companyNameText = itemView.findViewById(R.id.tv_companyName);
            companyInfoText = itemView.findViewById(R.id.tv_companyInfo);
            companyIntroduceText = itemView.findViewById(R.id.tv_companyIntroduce);
        }
    }
}
