/*
 * Shows one campus position's duty text, taking the screen title from the "station" intent extra
 * and the body from the "content" extra.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;

public class CampusRecruitPositionDetailActivity extends BaseActivity {

    /**
     * 内容文本
     */
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruit_position_detail);
        initViews();
        // loadDetail must run after initViews because it writes into contentText.
        loadDetail();
    }

    private void initViews() {
        initTitleBar();
        contentText = (TextView) findViewById(R.id.tv_postDuties);
    }

    private void loadDetail() {
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        setTitle(intent.getStringExtra("station"));
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
