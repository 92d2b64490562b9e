/*
 * Drives the gossip board end to end from the discover tab. The list of replies to the seeker's
 * own posts opens the post a reply belongs to, and then the post and one of its comments are
 * reported through the report screen. A fresh discover tab then shows that the gossip dot is
 * cleared. Each step waits with idleUntil for the asynchronous load before touching views. Each
 * new screen is taken from nextScreen and followed, so that the next step can act on it.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.app.lorrera.activity.GossipDetailActivity;
import com.app.lorrera.activity.GossipReportActivity;
import com.app.lorrera.activity.GossipMyPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gossip board from the discover tab: replies to my posts, a reply opens its post, the post is reported. */
@RunWith(RobolectricTestRunner.class)
public class GossipTest extends AppTest {

    @Test
    public void repliesToMyGossipOpenThePost() throws Exception {
        Activity main = DiscoverTest.discoverTab();
        click(main, R.id.tv_gossip);
        Activity mine = follow(nextScreen());
        assertTrue(mine instanceof GossipMyPostActivity);
        View list = mine.findViewById(R.id.listView);
        // The seeker's own post and the reply appear as rows of the same list. Only the first
        // check waits, because once one row has loaded the other is already there.
        assertTrue(idleUntil(() -> withText(list, "我 : 星程科技的面试体验很好，HR回复很快。") != null));
        assertTrue(withText(list, "小李 : 同感") != null);

        // Tapping the reply row, not the post row, still opens the post the reply was made to.
        tap(rowOf(list, "小李 : 同感"));
        Activity post = follow(nextScreen());
        assertTrue(post instanceof GossipDetailActivity);
        assertTrue(idleUntil(() -> "星程科技的面试体验很好，HR回复很快。".equals(text(post, R.id.tv_gossipContent))));

        // The post is reported from its title bar.
        click(post, R.id.tv_titleBarRight);
        Activity report = follow(nextScreen());
        assertTrue(report instanceof GossipReportActivity);
        // checkBox02 and the typed text give the post report its reason. The comment report below
        // picks checkBox01 instead.
        click(report, R.id.checkBox02);
        type(report, R.id.et_reportContent, "内容不实");
        click(report, R.id.submit);
        // Success shows as a dialog rather than a toast, so the latest dialog's decor view is
        // searched for the 举报成功 text.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报成功") != null));

        // A comment is reported by its id (the server knows no comment without one).
        tap(withText(post.findViewById(R.id.ll_gossipComment), "小李 : 同感"));
        Activity commentReport = follow(nextScreen());
        click(commentReport, R.id.checkBox01);
        type(commentReport, R.id.et_reportContent, "人身攻击");
        click(commentReport, R.id.submit);
        assertTrue(idleUntil(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报成功") != null));

        // The replies were read: the next start shows no gossip dot (DiscoverTest: unread ones light it; the part-time dot shows the counts came).
        Activity again = DiscoverTest.discoverTab();
        assertTrue(idleUntil(() -> again.findViewById(R.id.iv_partTimeWorkPoint).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, again.findViewById(R.id.iv_gossipPoint).getVisibility());
    }
}
