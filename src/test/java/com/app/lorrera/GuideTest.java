package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.app.lorrera.activity.ChatSearchActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.SearchLabelSettingGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B72: the label-settings guide, a static help page opened from the chat search's labels, which its back button closes. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTest {

    @After
    public void forgetContacts() {
        ChatSearchActivity.contactManager = null;
    }

    @Test
    public void b72_theLabelSettingGuideShowsAndCloses() throws Exception {
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMessage);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MessageFragment) tap(tab.getView().findViewById(R.id.iv_searchContact));
        }
        Activity search = follow(nextScreen());
        click(search, R.id.tv_labelSettingGuide);
        Activity guide = follow(nextScreen());
        assertTrue(guide instanceof SearchLabelSettingGuideActivity);
        assertEquals("标签设置导航", text(guide, R.id.tv_titleBarName));
        click(guide, R.id.iv_back);
        assertTrue(guide.isFinishing());
    }
}
