package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrera.recruit.view.ChatBlackActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(texts(row).contains("张三"));

        row.findViewById(R.id.tv_deleteBlack).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), "确定");
        assertTrue(idleUntil(() -> !NIMClient.getService(FriendService.class).isInBlackList("p_1001")));
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == rows));
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
