/*
 * Shows a fixed welcome text of three usage tips with a link to resume editing; the link opens one
 * of two resume editors chosen by UserPrefs.getChange().
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;

/**
 * 新手引导: the assistant's welcome message (url_type -1) with a way on to the resume editor.
 */
public class NewUserGuideMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_guide_message);
        initTitleBar();
        setTitle("新手引导");
        ((TextView) findView(R.id.tv_content)).setText("欢迎使用！\n\n"
                + "1. 完善简历：简历越完整，企业越容易找到你。\n"
                + "2. 找工作：在首页搜索或浏览推荐职位，投递简历或在线沟通。\n"
                + "3. 面试通知：企业的面试邀请会出现在消息和「我的-面试通知」里。");
        findViewAndBindClick(R.id.tv_editResume, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_editResume) {
            // UserPrefs.getChange() picks the editor: true opens BlueCreateAndEditResumeActivity
            // and false opens ResumeEditActivity.
            CommonUtils.startActivity(this, UserPrefs.getChange() ? BlueCreateAndEditResumeActivity.class : ResumeEditActivity.class);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
