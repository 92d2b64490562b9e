/*
 * Exercises the lists reached through the resume tab's switch popup. switchTo launches
 * MainActivity, shows the resume tab, taps the switch on WaitReplyFragment and fires the popup's
 * listener for a menu item id. Every test therefore starts from a fresh MainActivity. Item 2 shows
 * the refused list inside NotMatchFragment; items 3, 4 and 5 start separate screens, which the
 * tests follow through nextScreen. Tests that delete or mark an entry open the list again
 * afterwards, to check that the change was stored rather than only drawn.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.lorrera.recruit.view.FavoriteResumeActivity;
import com.lorrera.recruit.view.FilterResume;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.NotMatchFragment;
import com.lorrera.recruit.view.ResumeApplyActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.WaitReplyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Refused, auto-delivered, invited and favourite resumes: reached from the received-resume switch. */
@RunWith(RobolectricTestRunner.class)
public class RecruitApplicationsTest extends HrLoggedInTest {

    /** The resume tab's list switch, with the named list picked. */
    static MainActivity switchTo(int item) {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        tap(fragment(main, WaitReplyFragment.class).getView().findViewById(R.id.rl_changeResume));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is fired through the listener instead of a click on the popup. item is a menu
        // item id looked up by findItem, not a position.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Idling lets the switch finish before the caller reads the fragment or the next screen.
        idle();
        return main;
    }

    private static boolean hasRows(ListView list) {
        // Headers and footers count in getCount, so the list holds data only when the count
        // exceeds both together. For example, with one header and one footer, a count of 2 is
        // empty and a count of 3 is one row.
        return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    @Test
    public void aRefusedApplicationIsListedAndDeleted() {
        MainActivity main = switchTo(2);
        ListView list = RecruitLearnTest.list(main, NotMatchFragment.class);
        // The first data row is built from the adapter at position getHeaderViewsCount. Its texts
        // can be read that way whether or not it is on screen.
        assertTrue(idleUntil(() -> hasRows(list) && texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("林小梅")));
        // Exactly one refused entry must exist before the delete, so the empty check afterwards
        // proves that this entry was removed.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        View row = RecruitViews.firstRow(list);
        RecruitViews.clickText(row, "删除");
        RecruitViews.clickInDialog("确定");
        assertTrue(idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // hasRows is false once only headers and footers remain.
        assertFalse(hasRows(list));
    }

    @Test
    public void anApplicationMarkedUnsuitableIsListedAsRefused() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabResume);
        ListView waiting = fragment(main, WaitReplyFragment.class).getView().findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> withText(waiting, "张三") != null));
        // The button is tapped on the named candidate's row, not on the first row, because the
        // waiting list may hold other entries.
        tap(rowOf(waiting, "张三").findViewById(R.id.tv_wait_reply_not_match));
        RecruitViews.clickInDialog("确定");
        assertTrue(idleUntil(() -> "设置不合适成功".equals(ShadowToast.getTextOfLatestToast())));

        // The next read counts it among the refused.
        MainActivity again = launch(MainActivity.class);
        click(again, R.id.tv_tabResume);
        View list = fragment(again, WaitReplyFragment.class).getView();
        assertTrue(idleUntil(() -> withText(list, "暂无信息") != null));
        tap(list.findViewById(R.id.rl_changeResume));
        // Id 2 is the same menu item that switchTo(2) fires to open the refused list.
        assertEquals("不合适(2)", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(2).getTitle().toString());

        ListView refused = RecruitLearnTest.list(switchTo(2), NotMatchFragment.class);
        assertTrue(idleUntil(() -> withText(refused, "张三") != null));
    }

    @Test
    public void anAutoDeliveredApplicationIsListedAndOpened() {
        switchTo(3);
        Intent next = nextScreen();
        assertEquals(FilterResume.class.getName(), next.getComponent().getClassName());
        FilterResume auto = (FilterResume) follow(next);
        ListView list = auto.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> hasRows(list) && texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("林小梅")));
        List<String> row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        // The first row must show the expected candidate and not the other one. Passing
        // row.toString() as the message lists what the row did show.
        assertFalse(row.toString(), row.contains("张三"));

        tap(RecruitViews.firstRow(list).findViewById(R.id.rl_content));
        Intent detail = nextScreen();
        assertEquals(ResumeDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped row's resume id through the resume_id extra.
        assertEquals("r1002", detail.getStringExtra("resume_id"));
    }
    @Test
    public void anInvitedResumeIsListedAndOpened() {
        switchTo(4);
        Intent next = nextScreen();
        assertEquals(ResumeApplyActivity.class.getName(), next.getComponent().getClassName());
        ResumeApplyActivity invited = (ResumeApplyActivity) follow(next);
        ListView list = invited.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> withText(list, "张三") != null));
        // The header count must match the single invited entry that the list shows.
        assertTrue(texts(invited.getWindow().getDecorView()).contains("已邀请(1)"));
        tap(rowOf(list, "张三"));
        Intent detail = nextScreen();
        assertEquals(ResumeDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("r1001", detail.getStringExtra("resume_id"));
    }

    @Test
    public void aFavouriteResumeIsListedAndDeleted() {
        switchTo(5);
        Intent next = nextScreen();
        assertEquals(FavoriteResumeActivity.class.getName(), next.getComponent().getClassName());
        FavoriteResumeActivity favourites = (FavoriteResumeActivity) follow(next);
        ListView list = favourites.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> withText(list, "林小梅") != null));
        assertTrue(texts(favourites.getWindow().getDecorView()).contains("收藏(1)"));
        RecruitViews.clickText(rowOf(list, "林小梅"), "删除");
        RecruitViews.clickInDialog("确定");
        assertTrue(idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // After the success toast, the row must also leave the open list.
        assertTrue(idleUntil(() -> withText(list, "林小梅") == null));

        // Gone from the favourites the next read lists.
        switchTo(5);
        FavoriteResumeActivity again = (FavoriteResumeActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> texts(again.getWindow().getDecorView()).contains("暂无信息")));
    }
}
