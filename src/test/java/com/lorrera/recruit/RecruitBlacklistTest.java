package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.lorrera.recruit.view.ChatBlackActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C61 chat blacklist. */
@RunWith(RobolectricTestRunner.class)
public class RecruitBlacklistTest extends HrLoggedInTest {

    @Test
    public void unblockingRemovesTheCandidateFromTheBlacklist() {
        NIMClient.getService(FriendService.class).addToBlackList("p_1001");
        idle();
        Activity settings = fromCentre(R.id.iv_titleSetting);
        click(settings, R.id.tv_chatBlack);
        ChatBlackActivity screen = (ChatBlackActivity) follow(nextScreen());
        ListView list = screen.findViewById(R.id.mListView);
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > rows));
        View row = RecruitViews.firstRow(list);
        assertTrue(texts(row).contains("张三"));

        // The delete button lies under the row until the row is swiped open.
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        tap(row.findViewById(R.id.tv_deleteBlack));
        RecruitViews.clickInDialog("确定");
        assertTrue(idleUntil(() -> !NIMClient.getService(FriendService.class).isInBlackList("p_1001")));
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == rows));
    }
}
