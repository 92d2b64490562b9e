/*
 * Shows the about screen: onCreate inflates the layout, sets up the title bar, the website and
 * phone rows and the version label. onClick then sends taps on those two rows to CommonUtils,
 * which opens a web page or starts a phone call.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.text.MessageFormat;

/**
 * 关于我们
 */
public class AboutOurActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_our);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        setTitle("关于我们");
        findViewAndBindClick(R.id.tv_website, true);//公司网址
        findViewAndBindClick(R.id.tv_customerPhone, true);//客服电话

        //版本号
        TextView tv_appVersion = (TextView) findView(R.id.tv_appVersion);
        // The version name from CommonUtils goes into the {0} slot of the MessageFormat pattern.
        tv_appVersion.setText(MessageFormat.format("软件版本：{0}", CommonUtils.getVersionName()));
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only then are the two row ids matched below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_website://公司网址
                CommonUtils.openUrl("http://www.careerportal.example/", this);
                break;
            case R.id.tv_customerPhone://客服电话
                CommonUtils.callPhone(this, "4001234567");
                break;
        }
    }

    @Override
    public void onBackClick() {
        // Closes the screen once the base class has handled the back press.
        super.onBackClick();
        finish();
    }
}
