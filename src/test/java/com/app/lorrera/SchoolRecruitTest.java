/*
 * Covers the campus recruitment hub, opened from the home's graduation entry after a login has
 * been saved. hub() is the shared entry point. section(name) builds on it: it waits for a quick
 * entry's text, climbs from that text to its clickable container, and follows the screen it opens.
 * The test waits for the hub's content, then taps a famous company's card and checks the company
 * flag sent to the company detail.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.SchoolRecruitActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The campus recruitment hub. */
@RunWith(RobolectricTestRunner.class)
public class SchoolRecruitTest extends AppTest {

    /** The campus hub, opened from the home's 毕业生招聘 entry. */
    static Activity hub() {
        app();
        // The login is saved before MainActivity launches, so the home starts as a logged-in
        // seeker.
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_graduation);
        Intent next = nextScreen();
        assertEquals(SchoolRecruitActivity.class.getName(), next.getComponent().getClassName());
        return follow(next);
    }

    /** The hub's section that its quick entry of that name opens. */
    static Activity section(String name) {
        View root = hub().getWindow().getDecorView();
        // The hub fills in its entries after it opens, so the test waits until the named text
        // exists.
        assertTrue(idleUntil(() -> withText(root, name) != null));
        // The text is often on an inner child. The loop below climbs through parents until it
        // reaches the view that has the click listener.
        View entry = withText(root, name);
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        tap(entry);
        return follow(nextScreen());
    }

    @Test
    public void hubShowsItsSectionsAndOpensAFamousCompany() {
        View root = hub().getWindow().getDecorView();
        // A one-element array lets the lambda store the view it finds, since a lambda can only
        // capture effectively final locals.
        View[] company = new View[1];
        assertTrue(idleUntil(() -> (company[0] = withText(root, "星程科技")) != null));
        assertNotNull(withText(root, "校园宣讲会"));

        // The card's parent is tapped, because the listener sits on the card rather than on its
        // name text.
        tap(((View) company[0].getParent()));
        Intent next = nextScreen();
        assertEquals(CompanyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The company is identified by company_flag inside the HashMap passed under PARAM_MAP.
        assertEquals("c501", ((HashMap<?, ?>) next.getSerializableExtra(CommonUtils.PARAM_MAP)).get("company_flag"));
    }
}
