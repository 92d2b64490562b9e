/*
 * Test helpers that find a view by the text it shows and tap it, and that read list rows as they
 * are laid out on screen rather than building them fresh from the adapter.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.app.lorrera.AppTest;

import org.robolectric.shadows.ShadowDialog;

/** Finding and clicking a view by the text it shows, as a user picks a row or button. */
final class RecruitViews {

    private RecruitViews() {
    }

    static void clickText(View root, String label) {
        View view = AppTest.withText(root, label);
        // The label doubles as the failure message, so a missing text is named in the failure.
        assertTrue(label, view != null);
        AppTest.tap(view);
    }

    /** Clicks the row or button of the latest dialog that shows this text. */
    static void clickInDialog(String label) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /** The list's first row as the screen shows it. */
    static View firstRow(ListView list) {
        return row(list, 0);
    }

    /** The list's row at this index (after the headers) as the screen shows it. */
    static View row(ListView list, int index) {
        AppTest.idle();
        // getChildAt counts only attached children, which start at the first visible position and
        // include headers. With two headers and nothing scrolled, index 0 gives child 2.
        return list.getChildAt(index - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
    }
}
