/*
 * Opens the who-viewed-my-job screen from the recruiter home and gathers the texts of every data
 * row, each built fresh from the adapter. This starts once the adapter holds rows beyond its
 * headers and footers.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lorrera.recruit.view.WhoLookMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Who viewed my job. */
@RunWith(RobolectricTestRunner.class)
public class RecruitWhoViewedTest extends HrLoggedInTest {

    @Test
    public void viewersOfMyJobAreListed() {
        WhoLookMeActivity screen = (WhoLookMeActivity) fromHome(R.id.rl_whoLookMeTop);
        ListView list = screen.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        List<String> names = new ArrayList<>();
        // The loop runs from the first data position up to the count minus the footers, so header
        // and footer views are never read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            names.addAll(texts(list.getAdapter().getView(i, null, list)));
        // 林小梅 viewed the other company's job j1003, so only this job's viewer is listed.
        assertTrue(names.toString(), names.contains("张三") && !names.contains("林小梅"));
    }
}
