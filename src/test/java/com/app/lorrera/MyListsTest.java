/*
 * Logs in a seeker, opens the followed-companies list from the "my" tab and unfollows the one
 * company listed there through its confirm dialog. The test then checks that the list falls back
 * to its empty message.
 */
package com.app.lorrera;

import static com.app.lorrera.ResumeEditTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.lorrera.activity.AttentionEnterpriseActivity;
import com.app.lorrera.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Followed companies, from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends AppTest {

    @Test
    public void followedCompanyIsListedAndUnfollowed() throws Exception {
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, R.id.tv_followCompany);
        Intent next = nextScreen();
        assertEquals(AttentionEnterpriseActivity.class.getName(), next.getComponent().getClassName());
        Activity list = follow(next);
        // The list fills after the screen opens, so the company row is awaited before rowOf finds
        // that row and its follow button is tapped.
        assertTrue(idleUntil(() -> withText(list.findViewById(R.id.listView), "海通物流有限公司") != null));
        tap(rowOf(list.findViewById(R.id.listView), "海通物流有限公司").findViewById(R.id.tv_attention));
        // Unfollowing needs the dialog's OK button; the toast awaited next confirms the server's
        // answer.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertTrue(idleUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast())));
        // With the only followed company gone, the loading-fail label carries the empty-list text.
        assertEquals("您还没有关注的企业", text(list, R.id.tv_LoadingFail));
    }
}
