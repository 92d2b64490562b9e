package com.lorrera.recruit.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;

import java.util.HashMap;

/**
 * 招聘端主页面：首页、消息、简历、学习、我的五个标签，当前标签页放在 fl_content 中。
 * Tabs are numbered 1-5 in refreshBadges, as its callers use them.
 */
public class MainActivity extends BaseActivity {

    public static MainActivity instance;
    /**
     * While true the back key goes to the registered BackKeyListener instead of closing the screen.
     */
    public static boolean useKeyListener = false;

    private BackKeyListener keyListener;
    // Only the shown tab is attached in fl_content, so NotMatchFragment finds ReceiveResumeFragment there.
    private Fragment[] pages = {new HomePageFragment(), new MessageFragment(), new ReceiveResumeFragment(),
            new HRLearnFragment(), new MyCenterFragment()};
    private Fragment current;
    private TextView[] tabs;
    private TextView messageBadge, resumeBadge;
    private View mineDot;

    public interface BackKeyListener {
        void handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.enp_activity_main);
        tabs = new TextView[]{findViewClickable(R.id.tv_tabHome, true), findViewClickable(R.id.tv_tabMessage, true),
                findViewClickable(R.id.tv_tabResume, true), findViewClickable(R.id.tv_tabStudy, true),
                findViewClickable(R.id.tv_tabMine, true)};
        messageBadge = findView(R.id.tv_messageBadge);
        resumeBadge = findView(R.id.tv_resumeBadge);
        mineDot = findView(R.id.view_mineDot);
        // UserPrefs.clearLoginData hides the "my" dot through this cache.
        AppConfig.viewCache.put(5, mineDot);
        refreshBadges(2);
        refreshBadges(3);
        refreshBadges(5);
        selectTab(startTab());
    }

    /**
     * Applicants of one job (extra job_id) open the resume tab; a push names its page in param_map.
     * Otherwise the last tab shown is opened again.
     */
    @SuppressWarnings("unchecked")
    private int startTab() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("job_id"))) return 2;
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("param_map");
        String page = params == null ? null : params.get("whichPage");
        if ("MessageFragment".equals(page)) return 1;
        if ("WaitReplyFragment".equals(page)) return 2;
        return AppConfig.tabIndex;
    }

    private void selectTab(int index) {
        AppConfig.tabIndex = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // Detached, not removed: a tab keeps its presenter and cached view while hidden.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) transaction.detach(current);
        if (pages[index].isDetached()) {
            transaction.attach(pages[index]);
        } else {
            transaction.add(R.id.fl_content, pages[index]);
        }
        transaction.commitNowAllowingStateLoss();
        current = pages[index];
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i] && i != AppConfig.tabIndex) selectTab(i);
        }
    }

    /**
     * 刷新底部标签的提示：2 消息未读数，3 新简历数，5 我的红点。
     */
    public void refreshBadges(int tab) {
        if (tab == 2) {
            showCount(messageBadge, AppConfig.unreadMessageCount + AppConfig.newMessageCount);
        } else if (tab == 3) {
            showCount(resumeBadge, AppConfig.newApplyCount + AppConfig.newResumeCount);
        } else if (tab == 5) {
            mineDot.setVisibility(AppConfig.hasNewVersion || AppConfig.hasNewInterviewMsg ? View.VISIBLE : View.GONE);
        }
    }

    private void showCount(TextView badge, int count) {
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setKeyListener(BackKeyListener listener) {
        keyListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (useKeyListener && keyListener != null) {
            keyListener.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A CLEAR_TOP restart creates the new instance before the old one is destroyed.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
