/*
 * Shows a static label-settings guide screen with a white status bar and a titled bar; the back
 * action finishes the activity.
 */
package com.app.lorrera.activity;

import android.os.Bundle;

import com.app.lorrera.R;

public class SearchLabelSettingGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_label_setting_guide);
        initStatusBar(R.color.white);
        initTitleBar();
        setTitle("标签设置导航");
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
