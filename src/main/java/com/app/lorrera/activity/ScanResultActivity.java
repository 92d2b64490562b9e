/*
 * Shows the raw text of a scanned code, passed in the scan_result extra, under a fixed title; back
 * just closes the screen.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * 扫描结果: shows a scanned code that is none of the app's own ("scan_result" extra).
 */
public class ScanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        initTitleBar();
        setTitle("扫描结果");
        ((TextView) findView(R.id.tv_scanResult)).setText(getIntent().getStringExtra("scan_result"));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
