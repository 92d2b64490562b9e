/*
 * Tests job and company search. searchFromHome opens the search screen from the home's search bar,
 * and allJobs submits it with no keyword. Each test reaches results by typing or picking a
 * keyword, then checks salary texts to tell which jobs appear. Search history is kept in files
 * under AppPaths; tests delete them first so only the current search is checked. The company tab's
 * search does not open a results screen: it returns its keyword as an activity result, which the
 * test feeds back to MainActivity by hand before reading the company fragment.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.lorrera.activity.GroupSearchActivity;
import com.app.lorrera.activity.HomePageSearchActivity;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.SearchCompanyFragment;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** Job search and its results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    /** The job search, opened from the home tab's search bar. */
    static Activity searchFromHome() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_search);
        Intent search = nextScreen();
        assertEquals(HomePageSearchActivity.class.getName(), search.getComponent().getClassName());
        return follow(search);
    }

    /** The job results of a home search with no keyword: every job. */
    static JobListActivity allJobs() {
        // The search button is clicked without typing anything, so the keyword is empty.
        click(searchFromHome(), R.id.tv_search);
        return (JobListActivity) follow(nextScreen());
    }

    /** A live suggestion for the typed keyword is picked; the results show only the matching companies' jobs; the search is kept in the job search history. */
    @Test
    public void keywordSearchListsMatchingJobs() {
        app();
        // The history file is removed first so the check at the end sees only this run's search.
        new File(AppPaths.footprintFile).delete();
        Activity search = searchFromHome();
        type(search, R.id.et_searchKey, "仓库");
        // Suggestions appear in the list only after typing, so the test waits for the expected
        // row.
        assertTrue(idleUntil(() -> withText(search.findViewById(R.id.listView), "仓库管理员") != null));
        // The row text sits inside the suggestion item; the loop below climbs to the view that has
        // the click listener.
        View row = withText(search.findViewById(R.id.listView), "仓库管理员");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        tap(row);
        Intent results = nextScreen();
        assertEquals(JobListActivity.class.getName(), results.getComponent().getClassName());

        Activity list = follow(results);
        assertTrue(idleUntil(() -> withText(list.getWindow().getDecorView(), "4500-6000元") != null));
        // A job outside the keyword is identified by its salary text; that text must not appear
        // among the results.
        assertNull(withText(list.getWindow().getDecorView(), "8000-12000元"));
        // The history keeps the full suggestion that was picked, not the shorter text that was
        // typed.
        assertTrue(FileUtils.readTextFile(AppPaths.footprintFile).contains("\"keyword\":\"仓库管理员\""));
    }

    /** The company tab's search box hands its keyword back and lists the matching companies. */
    @Test
    public void companyTabSearchesCompaniesByKeyword() {
        app();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabCompany);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        click(main, R.id.tv_companySearch);
        Intent searchIntent = nextScreen();
        assertEquals(HomePageSearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        Activity search = follow(searchIntent);
        type(search, R.id.et_searchKey, "物流");
        click(search, R.id.tv_search);
        // In this flow the search screen finishes instead of opening a results screen.
        assertTrue(search.isFinishing());
        assertEquals("物流", shadowOf(search).getResultIntent().getStringExtra("keyword"));
        // Robolectric does not pass the result back on its own, so the search's result code and
        // intent are handed to MainActivity here.
        shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The matching companies are read from the company search fragment inside MainActivity.
        View results = fragment(main, SearchCompanyFragment.class).getView();
        assertTrue(idleUntil(() -> withText(results, "海通物流") != null));
        assertNull(withText(results, "星程科技"));
    }

    /** The advanced form, opened from the job search, sends its keyword and salary range to the results, which match the keyword; the search is kept in the combined search history. */
    @Test
    public void advancedSearchFormOpensMatchingResults() {
        app();
        // Deleting the combined history file makes the appendStr check below depend only on this
        // search.
        new File(AppPaths.combinedSearchHistoryFile).delete();
        click(searchFromHome(), R.id.rl_groupSearch);
        Intent next = nextScreen();
        assertEquals(GroupSearchActivity.class.getName(), next.getComponent().getClassName());
        Activity form = follow(next);
        type(form, R.id.et_station, "设计");
        click(form, R.id.btn_search);
        Intent results = nextScreen();
        assertEquals(JobListActivity.class.getName(), results.getComponent().getClassName());
        // The results read their parameters from the "param_map" extra.
        Map<?, ?> params = (Map<?, ?>) results.getSerializableExtra("param_map");
        assertEquals("设计", params.get("keyword"));
        // The results are told which screen they came from through the simple class name of the
        // form.
        assertEquals(GroupSearchActivity.class.getSimpleName(), params.get("comeFromThatActivity"));

        Activity list = follow(results);
        assertTrue(idleUntil(() -> withText(list.getWindow().getDecorView(), "6000-9000元") != null));
        assertNull(withText(list.getWindow().getDecorView(), "4500-6000元"));
        // appendStr joins the keyword and the salary label, each followed by a comma; with no
        // salary chosen, the label is "薪资-不限".
        assertTrue(FileUtils.readTextFile(AppPaths.combinedSearchHistoryFile).contains("\"appendStr\":\"设计,薪资-不限,\""));
    }

    /** The advanced form lists the kept searches, and "clear history" removes them. */
    @Test
    public void advancedSearchHistoryIsCleared() {
        app();
        new File(AppPaths.combinedSearchHistoryFile).delete();
        click(searchFromHome(), R.id.rl_groupSearch);
        Activity form = follow(nextScreen());
        type(form, R.id.et_station, "设计");
        click(form, R.id.btn_search);
        follow(nextScreen());
        // The history file is written after the results open, so the test waits until it exists
        // before reopening the form.
        assertTrue(idleUntil(() -> new File(AppPaths.combinedSearchHistoryFile).exists()));

        click(searchFromHome(), R.id.rl_groupSearch);
        Activity again = follow(nextScreen());
        // The reopened form lists the saved search by its appendStr text.
        assertTrue(withText(again.getWindow().getDecorView(), "设计,薪资-不限,") != null);
        click(again, R.id.tv_clearHistorySearch);
        assertNull(withText(again.getWindow().getDecorView(), "设计,薪资-不限,"));
        // Clearing removes the file itself, not just the rows on screen.
        assertTrue(!new File(AppPaths.combinedSearchHistoryFile).exists());
    }
}
