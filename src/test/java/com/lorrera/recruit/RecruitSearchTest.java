/*
 * Searches resumes by keyword from the recruiter home and checks the result screen. The typed
 * keyword is submitted, the next started activity must be the results screen, and that screen is
 * built from the intent so its list can be read. Headers and footers are left out of every row
 * count, so only data rows are compared.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.lorrera.recruit.view.FindSearchResumeActivity;
import com.lorrera.recruit.view.SearchResumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Searching resumes. */
@RunWith(RobolectricTestRunner.class)
public class RecruitSearchTest extends HrLoggedInTest {

    @Test
    public void keywordSearchListsTheMatchingResumes() {
        SearchResumeActivity search = (SearchResumeActivity) fromHome(R.id.tv_titleSearchMoreResume);
        type(search, R.id.et_titleSearch, "仓库");
        click(search, R.id.tv_searchResume);

        Intent next = nextScreen();
        assertEquals(FindSearchResumeActivity.class.getName(), next.getComponent().getClassName());
        FindSearchResumeActivity results = (FindSearchResumeActivity) follow(next);
        ListView list = results.findViewById(R.id.mListView);
        // The adapter counts header and footer views too, so this condition holds only once at
        // least one data row lies beyond them. The null check keeps the lambda from failing before
        // the adapter is set.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row. Its view is built fresh with a
        // null convertView, and its texts are collected.
        List<String> row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        assertTrue(row.toString(), row.contains("林小梅"));
        assertFalse(row.toString(), row.contains("张三"));
    }
}
