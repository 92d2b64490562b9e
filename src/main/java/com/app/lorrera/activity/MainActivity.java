/*
 * Hosts the five main tabs as fragments in fl_content. Each fragment is created on its first visit
 * and then hidden and shown rather than recreated; the home tab is rebuilt when
 * UserPrefs.getChange() flips. onCreate wires the tab buttons, opens tab 0, opens anything handed
 * on through JobUtils' cache, and starts the version check, whose answer drives the my-center dot.
 * The static sInstance lets other code reach the live screen for refreshBadges, switchTab and the
 * back-press hooks. sInterceptBack together with a registered BackPressListener diverts the back
 * key.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ApiUrlBuilder;
import com.app.lorrera.utils.JobUtils;
import com.app.lorrera.utils.UserPrefs;
import com.app.lorrera.utils.VersionChecker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * The seeker's main screen: tabs 0 home (full or simple by UserPrefs.getChange()), 1 companies,
 * 2 discover, 3 messages, 4 my center. Tabs 3 and 4 need a login.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance.
     */
    public static MainActivity sInstance;
    /** App update state: 0 none, 1 an update is available, 2 downloading. */
    public static int sUnreadTotal = 0;
    /** True while a page wants back presses (an open filter popup). */
    public static boolean sInterceptBack = false;

    public interface BackPressListener {
        void onReset();
    }

    /**
     * tabIds, tabPages and fragments are parallel arrays indexed by tab number 0 to 4.
     */
    private final int[] tabIds = {R.id.tv_tabHome, R.id.tv_tabCompany, R.id.tv_tabFind, R.id.tv_tabMessage, R.id.tv_tabMine};
    /** The page names a seeker push gives as whichPage, in tab order. */
    private final String[] tabPages = {"HomePageFragment", "CompanyFragment", "FindFragment", "MessageFragment", "MyCenterFragment"};
    private final Fragment[] fragments = new Fragment[5];
    /**
     * -1 until the first switchTab, so nothing is hidden in the first transaction.
     */
    private int currentTab = -1;
    /**
     * Which home variant fragments[0] was built as; switchTab compares it with
     * UserPrefs.getChange() on each visit to tab 0.
     */
    private boolean blueHome;
    private BackPressListener backListener;
    private TextView messageBadge;
    private View findBadge, mineBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_main);
        for (int id : tabIds) {
            findViewAndBindClick(id, true);
        }
        messageBadge = findView(R.id.tv_messageBadge);
        findBadge = findView(R.id.view_findBadge);
        mineBadge = findView(R.id.view_mineBadge);
        switchTab(0);
        openHandedOn();
        // The checker's boolean shows or hides the my-center dot.
        VersionChecker.checkVersion(this, this::setMyCenterBadgeVisible);
    }

    /**
     * What WelcomeActivity and PushMessageActivity stored for the main screen: the sender of an IM push tapped in the
     * background ("16"), a job link ("14", job_flag and sid joined with "&"), a seeker push's page and its url.
     * Each is opened once.
     */
    private void openHandedOn() {
        String fromAccount = JobUtils.getCache("16");
        if (!TextUtils.isEmpty(fromAccount)) {
            // Each cache entry is cleared before it is acted on, so it opens only once even if
            // this screen is created again.
            JobUtils.saveCache("16", "");
            startActivity(new Intent(this, ChatActivity.class).putExtra("im_targetUserId", fromAccount));
        }
        String jobLink = JobUtils.getCache("14");
        if (jobLink.contains("&")) {
            JobUtils.saveCache("14", "");
            // The limit of 2 splits only at the first "&": "a&b&c" gives job_flag "a" and sid
            // "b&c".
            String[] jobAndSchool = jobLink.split("&", 2);
            JobDetailSlideActivity.startWithExtras(this, "MainActivity", jobAndSchool[0], "", jobAndSchool[1], "", "", 0);
        }
        for (int i = 0; i < tabPages.length; i++) {
            String url = JobUtils.getCache(tabPages[i]);
            if (TextUtils.isEmpty(url)) continue;
            JobUtils.saveCache(tabPages[i], "");
            // Each stored page switches tab and opens a web view, so with several entries the last
            // one found sets the visible tab. A login tab for a guest goes to login, but the page
            // still opens.
            switchTab(i);
            startActivity(new Intent(this, X5WebView.class).putExtra("url", url));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < tabIds.length; i++) {
            if (v.getId() == tabIds[i]) switchTab(i);
        }
    }

    /** Shows the tab; a guest choosing a login tab is sent to LoginActivity instead. */
    public void switchTab(int index) {
        // Example: a guest tapping messages (index 3) is sent to LoginActivity, and the current
        // tab and its selection stay as they were.
        if (index >= 3 && TextUtils.isEmpty(UserPrefs.getToken())) {
            LoginActivity.startLogin(this);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && currentTab != index) {
            // The tab being left is reset before it is hidden; switching to the tab already shown
            // skips this.
            if (fragments[currentTab] instanceof BackPressListener) {
                ((BackPressListener) fragments[currentTab]).onReset();
            }
            transaction.hide(fragments[currentTab]);
        }
        // The home page is rebuilt when the full/simple choice changed.
        if (index == 0 && fragments[0] != null && blueHome != UserPrefs.getChange()) {
            // Example: home was built blue (blueHome true), the choice is then turned off, and the
            // user comes back to tab 0. The old fragment is removed here and the branch below
            // builds a HomePageFragment.
            transaction.remove(fragments[0]);
            fragments[0] = null;
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commitAllowingStateLoss lets a switch made after state saving, such as one from a
        // callback, go through instead of throwing.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        for (int i = 0; i < tabIds.length; i++) {
            findViewById(tabIds[i]).setSelected(i == index);
        }
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                // Recorded here so that switchTab can detect the next change of the choice.
                blueHome = UserPrefs.getChange();
                return blueHome ? new BlueHomePageFragment() : new HomePageFragment();
            case 1:
                return new CompanyFragment();
            case 2:
                return new FindFragment();
            case 3:
                return new MessageFragment();
            default:
                return new MyCenterFragment();
        }
    }

    /** 1: the message tab's unread count; 2: the discover tab's gossip dot. */
    public void refreshBadges(int which) {
        if (which == 1) {
            // Example: 0 hides the badge, 42 shows "42", 150 shows "99+".
            int count = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            messageBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else if (which == 2) {
            // The dot shows while either gossip counter is above zero; any which value other than
            // 1 or 2 changes nothing.
            findBadge.setVisibility(ApiUrlBuilder.newGossipCount > 0 || ApiUrlBuilder.gossipUnwatchCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setMyCenterBadgeVisible(boolean visible) {
        mineBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isLoginRequiredTab() {
        // True on messages or my center, the two tabs that switchTab opens only with a token.
        return currentTab >= 3;
    }

    public void setBackListener(BackPressListener listener) {
        backListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Both the flag and a listener are needed; then back only resets that page and the
        // activity stays open.
        if (sInterceptBack && backListener != null) {
            backListener.onReset();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) sInstance = null;
        super.onDestroy();
    }
}
