/*
 * Binds each advertisement JSONObject into an item_find_advertisement row, showing its picture,
 * type badge, name, deposit icon and inquiry count. Each row's click handler reads the link URL
 * captured at bind time and sends a logged-out user to login. Otherwise it adds the saved token to
 * links on the mobile site's host and opens the result in X5WebView. setLoadMoreResult maps a
 * page-load outcome onto the base adapter's load-more states.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.UserPrefs;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现界面广告列表适配器
 */
public class FindFragmentAdapter extends BaseQuickAdapter {

    /**
     * Used to load images, start the login screen and launch the web view, so it must outlive the
     * rows it binds.
     */
    private Activity activity;

    public FindFragmentAdapter(Activity activity, List<JSONObject> data) {
        super(R.layout.item_find_advertisement, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast holds because the constructor only accepts a List<JSONObject>.
        bindAdvItem(helper, (JSONObject) item);
    }

    protected void bindAdvItem(BaseViewHolder helper, JSONObject advInfo) {
        //填充广告内容
        final ConstraintLayout leftAdvItem = (ConstraintLayout) helper.getView(R.id.cl_leftAdvItem);
        final RoundedImageView leftAdvImg = (RoundedImageView) helper.getView(R.id.riv_leftAdvImg);
        final ImageView leftAdvType = (ImageView) helper.getView(R.id.iv_leftAdvType);
        final TextView leftAdvName = (TextView) helper.getView(R.id.tv_leftAdvName);
        final TextView tvAsk = (TextView) helper.getView(R.id.tv_ask);
        fillAdvItem(advInfo, leftAdvItem, leftAdvImg, leftAdvType, leftAdvName,tvAsk);
    }

    //填充广告
    private void fillAdvItem(JSONObject advItemInfo, ConstraintLayout advItemLayout,
                             RoundedImageView advImage, ImageView advTypeImage, TextView advertisementName,TextView askText) {
        // optString gives "" for a missing key, so a row without apply_num hides the label, though
        // its text is still set.
        askText.setVisibility(TextUtils.isEmpty(advItemInfo.optString("apply_num"))?View.GONE:View.VISIBLE);
        askText.setText(MessageFormat.format("{0}人咨询", advItemInfo.optString("apply_num")));
        //广告图片
        final String picUrl = advItemInfo.optString("picture_url");
        if (TextUtils.isEmpty(picUrl)) {
            // The tag records which URL the view was last bound to, cleared to empty when the row
            // has no picture.
            advImage.setTag("");
            advImage.setImageResource(R.mipmap.find_loading);
        } else {
            advImage.setTag(picUrl);
            ImageLoader.getInstance().loadImage(activity, picUrl, advImage, R.mipmap.find_loading);
        }

        //显示广告类型，免费、汇博自营 或者不显示
        advTypeImage.setVisibility(View.VISIBLE);
        // The badge is made visible again before this check because rows are reused. Free wins
        // over the second flag: with both set to "1", only the free badge shows.
        if (advItemInfo.optString("is_course_free").equals("1")) {
            advTypeImage.setImageResource(R.mipmap.find_mianfei);
        } else if (advItemInfo.optString("is_lorrera").equals("1")) {
            advTypeImage.setImageResource(R.mipmap.find_huiboziying);
        } else {
            advTypeImage.setVisibility(View.GONE);
        }

        //显示名称，设置保证金标志
        advertisementName.setText(advItemInfo.optString("course_name"));
        // A drawable id of 0 means no drawable, so a reused row loses a stale deposit icon when
        // train_deposit is not "1".
        advertisementName.setCompoundDrawablesWithIntrinsicBounds(advItemInfo.optString("train_deposit").equals("1") ? R.mipmap.find_bao : 0, 0, 0, 0);

        //广告链接
        final String advUrl = advItemInfo.optString("link_url");
        //所属公司
        advItemInfo.optString("company_id");
        // The handler uses values read at bind time, so it opens the link of the item this row was
        // last bound to.
        advItemLayout.setOnClickListener(v -> {
            //有广告链接，就跳web页面
            if (TextUtils.isEmpty(advUrl)) {
                return;
            }

            // The token is read on each tap, so logging in later makes the same row open normally.
            final String token = UserPrefs.getToken();
            if (TextUtils.isEmpty(token)) {
                LoginActivity.startLogin(activity);
                return;
            }

            //URL中拼接token
            String targetUrl;

            // The search is for "&token=" with its ampersand, so a token that is the first query
            // parameter after "?" is not found and a second one is appended.
            final int indexOfToken = advUrl.indexOf("&token=");
            // Only the app's own mobile site gets the token; a link to another site opens as it is.
            if (!TextUtils.equals(Uri.parse(advUrl).getHost(), Uri.parse(ApiUrlBuilder.buildMobileUrl()).getHost())) {
                targetUrl = advUrl;
            } else if (indexOfToken == -1) {
                //没有，末尾添加
                targetUrl = advUrl + "&token=" + token;
            } else {
                //token可能不在URL结尾，替换到下一个&为止
                final int nextAndIndex = advUrl.indexOf("&", indexOfToken + 1);
                // For "...?id=3&token=old&a=1" and token "new", the span "&token=old" becomes
                // "&token=new", keeping "&a=1".
                targetUrl = advUrl.replace(advUrl.substring(indexOfToken, nextAndIndex == -1 ? advUrl.length() : nextAndIndex), "&token=" + token);
            }

            //跳转到广告页面
            final Intent advIntent = new Intent(activity, X5WebView.class);
            // The web view is opened with "adv" as its source and the item's show_top value.
            advIntent.putExtra("url", targetUrl);
            advIntent.putExtra("source", "adv");
            advIntent.putExtra("show_top", advItemInfo.optString("show_top"));
            activity.startActivity(advIntent);
        });
    }

    /**
     * After a successful page, more data keeps loading enabled and no more data ends it; a failed
     * page shows the retry state.
     */
    public void setLoadMoreResult(boolean success, boolean hasMore) {
        if (success) {
            if (hasMore) {
                loadMoreComplete();
            } else {
                loadMoreEnd();
            }
        } else {
            loadMoreFail();
        }
    }

}
