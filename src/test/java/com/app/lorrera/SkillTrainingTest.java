/*
 * Robolectric test that saves a login, opens the main screen's discover tab, waits for the
 * skill-training list to fill, then taps two course rows and checks the screen and URL each tap
 * launches, expecting the stored token on one course and none on the other.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Skill-training courses on the discover tab. */
@RunWith(RobolectricTestRunner.class)
public class SkillTrainingTest extends AppTest {

    @Test
    public void courseOpensItsPageWithTheLogin() {
        app();
        // The first argument is the token the first course URL is expected to carry.
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabFind);
        RecyclerView courses = main.findViewById(R.id.rv_skillTraining);
        // Fails unless at least two rows appear, so the title lookups below have rows to search.
        assertTrue(idleUntil(() -> courses.getAdapter().getItemCount() >= 2));
        idle();
        assertNotNull(withText(courses, "电工上岗证培训"));
        // The discover tab shows skill training alone.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

        // The tap goes to the cl_leftAdvItem view inside the title's parent row, not to the title
        // text.
        tap(((View) withText(courses, "叉车驾驶培训").getParent()).findViewById(R.id.cl_leftAdvItem));
        Intent page = nextScreen();
        assertEquals(X5WebView.class.getName(), page.getComponent().getClassName());
        // The saved token is appended as the token query parameter.
        assertEquals("http://m.xingcheng.example/course?id=cs2&token=seek-token-1", page.getStringExtra("url"));

        // A course on another site opens without the login token.
        scrollToRow(courses, "家政服务培训");
        // The row is scrolled into view first, since it is looked up by its title.
        tap(((View) withText(courses, "家政服务培训").getParent()).findViewById(R.id.cl_leftAdvItem));
        assertEquals("http://www.example.org/course?id=cs3", nextScreen().getStringExtra("url"));
    }
}
