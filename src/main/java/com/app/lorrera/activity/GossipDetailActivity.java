/*
 * Shows one gossip post fetched by the "gossip_id" extra and lets the user report the post or any
 * of its comments. onCreate sets loading state 1 and calls requestDetail. Its callback fills the
 * name, text, time, optional picture and one TextView per comment, then moves to state 2; a server
 * refusal moves to state 3 with the server's msg. The failure view's retry repeats the same
 * request. Both report paths go through report, which hands a parameter map to
 * GossipReportActivity.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One gossip post ("gossip_id"): its text, picture and comments. The post (title bar "举报") and each comment (a tap)
 * can be reported.
 */
public class GossipDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_detail);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitle("八卦详情");
        setTitleRight(true, "举报");
        // State 1 stays until the response arrives; onLoadingFailClick sets it again before
        // retrying.
        showLoadingStateOnly(1);
        requestDetail();
    }

    private void requestDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gossip_id", getIntent().getStringExtra("gossip_id"));
        NetWorkRequest.request(this, "gossip_detail", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // An answer without success true shows the server's msg in state 3 and leaves the
                // views unfilled.
                if (!json.optBoolean("success")) {
                    showLoadingState(3, json.optString("msg"));
                    return;
                }
                // A missing data object throws on the next line, and the catch below turns that
                // into state 3.
                JSONObject data = json.optJSONObject("data");
                ((TextView) findView(R.id.tv_gossipName)).setText(data.optString("name"));
                ((TextView) findView(R.id.tv_gossipContent)).setText(data.optString("content"));
                ((TextView) findView(R.id.tv_gossipTime)).setText(data.optString("create_time"));
                String image = data.optString("img_url");
                // Without an img_url the picture view keeps whatever the layout gives it.
                if (!TextUtils.isEmpty(image)) {
                    ImageLoader.getInstance().loadImage(this, image, (ImageView) findView(R.id.iv_gossipImage), R.mipmap.company_default_img);
                }
                LinearLayout commentLayout = findView(R.id.ll_gossipComment);
                JSONArray comments = data.optJSONArray("comment_list");
                // A missing comment_list counts as zero comments, so a post with no comments still
                // reaches state 2.
                for (int i = 0; comments != null && i < comments.length(); i++) {
                    JSONObject comment = comments.optJSONObject(i);
                    TextView commentView = new TextView(this);
                    commentView.setText(comment.optString("name") + " : " + comment.optString("content"));
                    // Each listener captures its own loop iteration's comment, so tapping the
                    // third row reports the third comment's id.
                    commentView.setOnClickListener(v -> report("comment", comment.optString("comment_id")));
                    commentLayout.addView(commentView);
                }
                showLoadingStateOnly(2);
            } catch (Exception e) {
                showLoadingStateOnly(3);
                LogUtils.logError(e.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        showLoadingStateOnly(1);
        requestDetail();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onTitleRightClick() {
        // A post report sends an empty comment_id; a comment report sends that comment's id.
        report("gossip", "");
    }

    /**
     * which is "gossip" or "comment"; the gossip_id always comes from this screen's own extra.
     */
    private void report(String which, String commentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("which", which);
        params.put("gossip_id", getIntent().getStringExtra("gossip_id"));
        params.put("comment_id", commentId);
        startActivity(new Intent(this, GossipReportActivity.class).putExtra(CommonUtils.PARAM_MAP, params));
    }
}
