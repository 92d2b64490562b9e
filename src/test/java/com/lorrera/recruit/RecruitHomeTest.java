package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** C23/C25/C26 the recruiter home: recommended resumes, opened from the list; refreshing and publishing my jobs. */
@RunWith(RobolectricTestRunner.class)
public class RecruitHomeTest extends HrLoggedInTest {

    @Test
    public void homeListsResumesAndOpensOne() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_resumeList);

        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("希望从事：Android开发", ((TextView) list.getChildAt(0).findViewById(R.id.tv_hope_position)).getText().toString());

        tap(list.getChildAt(0));
        Intent next = nextScreen();
        assertEquals(ResumeDetailSlideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r1001", next.getStringExtra("resume_id"));
    }

    @Test
    public void refreshBeyondTheFreeQuotaIsPaidAfterConfirming() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_resumeList);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));

        click(main, R.id.rl_refreshPositionTop);
        assertTrue(idleUntil(() -> dialogTexts().contains("今日免费刷新次数(1次)已经用完，继续刷新将花费2元，当前推广金：10元，当前账户余额：50元，优先使用推广金进行支付，如果推广金不足将在余额中扣掉差价")));
        RecruitViews.clickInDialog("继续刷新");
        assertTrue(idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void publishingAJobOpensThePublishPage() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_releasePositionTop);

        Intent next = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("&token=hr-token-1&apiname=pub_job"));
    }
}
