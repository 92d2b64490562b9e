/*
 * Drives the chat blacklist screen reached through the settings entry of the centre.
 * blacklistWithTheCandidate blocks p_1001 through the IM FriendService, opens the screen and waits
 * until the list holds more than headers and footers; both tests start there. One test swipes the
 * first row open, deletes it, and checks both the IM blacklist and the list. The other simulates a
 * pull-down and checks that the row count is unchanged. The @After step unblocks p_1001 whatever
 * the test did, so tests that run later see a clean blacklist.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.lorrera.recruit.view.ChatBlackActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat blacklist. */
@RunWith(RobolectricTestRunner.class)
public class RecruitBlacklistTest extends HrLoggedInTest {

    /** The IM server outlives the test, so the candidate leaves the blacklist again for the tests after it. */
    @After
    public void unblock() {
        NIMClient.getService(FriendService.class).removeFromBlackList("p_1001");
    }

    /** The blacklist screen, opened from the settings once the candidate is blocked and listed. */
    private static ChatBlackActivity blacklistWithTheCandidate() {
        NIMClient.getService(FriendService.class).addToBlackList("p_1001");
        // Idling lets the block take effect before the screen queries its list.
        idle();
        Activity settings = fromCentre(R.id.iv_titleSetting);
        click(settings, R.id.tv_chatBlack);
        ChatBlackActivity screen = (ChatBlackActivity) follow(nextScreen());
        ListView list = screen.findViewById(R.id.mListView);
        // Headers and footers count in getCount, so their sum is the count of an empty list. The
        // wait below needs at least one more entry than that.
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > rows));
        return screen;
    }

    @Test
    public void unblockingRemovesTheCandidateFromTheBlacklist() {
        ChatBlackActivity screen = blacklistWithTheCandidate();
        ListView list = screen.findViewById(R.id.mListView);
        // Same as in blacklistWithTheCandidate: the count that the list falls back to once every
        // entry is gone.
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        View row = RecruitViews.firstRow(list);
        assertTrue(texts(row).contains("张三"));

        // The delete button lies under the row until the row is swiped open.
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        tap(row.findViewById(R.id.tv_deleteBlack));
        RecruitViews.clickInDialog("确定");
        // Both sides are polled. The candidate must leave the IM blacklist, and then the adapter
        // must drop back to only headers and footers.
        assertTrue(idleUntil(() -> !NIMClient.getService(FriendService.class).isInBlackList("p_1001")));
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == rows));
    }

    @Test
    public void pullingTheBlacklistDownShowsEachCandidateOnce() {
        ChatBlackActivity screen = blacklistWithTheCandidate();
        ListView list = screen.findViewById(R.id.mListView);
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        // The count before the pull, which the reload must match exactly.
        int loaded = list.getAdapter().getCount();

        long now = SystemClock.uptimeMillis();
        // The pull starts below the rows, which would take the touch themselves.
        float y = list.getChildAt(list.getChildCount() - 1).getBottom() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 10, y + list.getHeight() / 2f, 0));
        // A pull starts over from page 1 with no update flag; the reply sets the flag again.
        assertTrue(idleUntil(() -> !screen.getUpdateFlag().isEmpty()));
        // A reload that appended the fresh page 1 to the rows already shown would raise this
        // count.
        assertEquals(loaded, list.getAdapter().getCount());
    }
}
