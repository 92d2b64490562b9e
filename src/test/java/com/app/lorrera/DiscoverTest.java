/*
 * Opens the main screen as a seeker and switches to the discover tab. It then checks the new-item
 * dots, the account's course gallery, and the part-time entry that leads to a web page.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTest {

    /**
     * Sets up the seeker device first, so the discover tab loads as that user, and returns the
     * main activity with the tab already selected.
     */
    static Activity discoverTab() throws Exception {
        ChatTest.seekerDevice();
        Activity main = launch(MainActivity.class);
        click(main, R.id.tv_tabFind);
        return main;
    }

    @Test
    public void d1_newItemCountsLightTheirDots() throws Exception {
        Activity main = discoverTab();
        // The dots are set once the counts load, so the first one is awaited and the rest are read
        // directly.
        assertTrue(idleUntil(() -> main.findViewById(R.id.iv_gossipPoint).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_partTimeWorkPoint).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_civilServantPoint).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_findBadge).getVisibility());

        // The account's own course shows under its title and opens its page.
        ViewGroup gallery = ((View) main.findViewById(R.id.tv_ourAdvTitle).getParent()).findViewById(R.id.advertGallery);
        // The gallery fills after loading, so the test waits for a child before it taps the first
        // course.
        assertTrue(idleUntil(() -> gallery.getChildCount() > 0));
        tap(gallery.getChildAt(0));
        assertEquals("http://m.xingcheng.example/course?id=cs1", nextScreen().getStringExtra("url"));
    }

    @Test
    public void d2_partTimeWorkOpensItsWebPage() throws Exception {
        Activity main = discoverTab();
        click(main, R.id.tv_partTimeWork);
        Intent web = nextScreen();
        assertEquals(X5WebView.class.getName(), web.getComponent().getClassName());
        // Only the url's ending is checked, so the host and the other query parts may vary.
        assertTrue(web.getStringExtra("url").endsWith("apiname=part_list"));
        follow(web);
    }
}
