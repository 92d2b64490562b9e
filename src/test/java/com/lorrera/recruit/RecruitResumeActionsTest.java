/*
 * Covers three actions on a resume's detail screen: favouriting it under a chosen tag, forwarding
 * it to the single colleague offered, and paying to chat about a job the recruiter picks. The
 * first two start from RecruitResumeDetailTest.openResume. The third opens its resume from the
 * list that RecruitApplicationsTest.switchTo(3) leads to, because that resume has no default job
 * for the chat. Each action is confirmed by a toast or the next started intent, and the favourite
 * is checked again in the list reached through switchTo(5).
 */
package com.lorrera.recruit;

import static com.lorrera.recruit.RecruitResumeDetailTest.openResume;
import static com.lorrera.recruit.RecruitViews.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.FavoriteResumeActivity;
import com.lorrera.recruit.view.ResumeDetailChatJobActivity;
import com.lorrera.recruit.view.ResumeDetailRecommendOtherHrActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Favouriting a resume under a tag, forwarding it to a colleague, chatting about a suitable job. */
@RunWith(RobolectricTestRunner.class)
public class RecruitResumeActionsTest extends HrLoggedInTest {

    @Test
    public void resumeIsFavouritedUnderAPickedTag() {
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.iv_getMore);
        clickInDialog("收藏");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("收藏张三的简历到"));
        // Choosing the tag in the second dialog saves the favourite. The menu's next opening
        // offers 取消收藏, showing that the screen kept the new state.
        clickInDialog("重点关注");
        assertTrue(idleUntil(() -> "收藏简历成功".equals(ShadowToast.getTextOfLatestToast())));

        click(screen, R.id.iv_getMore);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("取消收藏"));

        // The favourites list reads it.
        RecruitApplicationsTest.switchTo(5);
        FavoriteResumeActivity favourites = (FavoriteResumeActivity) follow(nextScreen());
        assertTrue(idleUntil(() -> withText(favourites.findViewById(R.id.mListView), "张三") != null));
        // The heading's count is read from the whole window's texts, not from the list rows.
        assertTrue(texts(favourites.getWindow().getDecorView()).contains("收藏(2)"));
    }

    @Test
    public void resumeIsForwardedToAPickedColleague() {
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.iv_sendResume);
        Intent next = nextScreen();
        assertEquals(ResumeDetailRecommendOtherHrActivity.class.getName(), next.getComponent().getClassName());

        ResumeDetailRecommendOtherHrActivity forward = (ResumeDetailRecommendOtherHrActivity) follow(next);
        ViewGroup people = forward.findViewById(R.id.ll_peopleArea);
        // Exactly one colleague is offered. Tapping that row selects it before the title's
        // right-hand action sends the forward, and the screen then finishes.
        assertEquals(1, people.getChildCount());
        assertTrue(texts(people).contains("陈专员"));
        tap(people.getChildAt(0));
        click(forward, R.id.tv_title_right);
        assertTrue(idleUntil(() -> "推荐成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(forward.isFinishing());
    }

    @Test
    public void aSuitableJobIsPickedAndTheChatOpensAboutIt() throws Exception {
        // No job of this resume's is the chat's default, so the recruiter picks one. It is opened from the auto-delivered box.
        RecruitApplicationsTest.switchTo(3);
        ListView delivered = follow(nextScreen()).findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> withText(delivered, "林小梅") != null));
        tap(rowOf(delivered, "林小梅").findViewById(R.id.rl_content));
        ResumeDetailSlideActivity screen = (ResumeDetailSlideActivity) follow(nextScreen());
        // The contact button gets its tag only once the resume has loaded, so the chat button is
        // clicked after that.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.tv_getContactInfo).getTag() != null));
        click(screen, R.id.tv_chat);
        // The fee prompt is the same as for a resume with a default job. Here, confirming it opens
        // the job picker instead of the chat.
        assertTrue(idleUntil(() -> dialogTexts().contains("与该求职者沟通将花费5元，优先使用推广金支付")));
        clickInDialog("确定");
        Intent pick = nextScreen();
        assertEquals(ResumeDetailChatJobActivity.class.getName(), pick.getComponent().getClassName());
        ResumeDetailChatJobActivity jobs = (ResumeDetailChatJobActivity) follow(pick);
        ListView list = jobs.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> withText(list, "UI设计师") != null));
        tap(rowOf(list, "UI设计师"));

        Intent chat = nextScreen();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // param_map carries the chat target and a cardInfo JSON string. Its job_id must be the
        // picked job's 1002, and the picker's own result intent carries the same id.
        HashMap<?, ?> params = (HashMap<?, ?>) chat.getSerializableExtra("param_map");
        assertEquals("p_1002", params.get("im_targetUserId"));
        assertEquals("1002", new JSONObject((String) params.get("cardInfo")).getString("job_id"));
        assertEquals("1002", shadowOf(jobs).getResultIntent().getStringExtra("job_id"));
    }
}
