/*
 * Loads the user's resume rank from the get_resume_rank request and shows the rank and the
 * server's text in the rank area. Loading state 1 is set before each request, 2 after a successful
 * fill, and 3 with a message on failure. The showLoadingState override keeps the rank area visible
 * only in state 2, and a failure click repeats the same load.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;

import org.json.JSONObject;

/**
 * 简历排名: where the user's resume ranks, with the server's explanation.
 */
public class ResumeRankActivity extends BaseActivity {
    private View rankLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_rank);
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitle("简历排名");
        rankLayout = findView(R.id.ll_rankArea);
        showLoadingStateOnly(1);
        loadRank();
    }

    /**
     * The callback fills both text views before switching to state 2, so the area never appears
     * with stale or empty text from an earlier attempt.
     */
    private void loadRank() {
        NetWorkRequest.request(this, "get_resume_rank", null, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                // Both checks are needed: a response with success true but no data object still
                // falls through to the server's msg.
                if (json.optBoolean("success") && data != null) {
                    ((TextView) findView(R.id.tv_rank)).setText("第 " + data.optString("rank") + " 名");
                    ((TextView) findView(R.id.tv_content)).setText(data.optString("content"));
                    showLoadingStateOnly(2);
                } else {
                    showLoadingState(3, json.optString("msg"));
                }
            } catch (Exception e) {
                // Any parse error, such as a non-JSON body, ends here with a fixed message instead
                // of the server's.
                showLoadingState(3, "对不起，没找到您要的信息！");
            }
        });
    }

    @Override
    public void showLoadingState(int state, String msg) {
        super.showLoadingState(state, msg);
        // Shows the rank area for state 2 only; loading (1) and failure (3) hide it.
        rankLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // A retry returns to state 1 before the new request, as onCreate does.
        showLoadingStateOnly(1);
        loadRank();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
