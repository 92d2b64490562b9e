/*
 * Opens a resume's detail screen through the helper shared with the resume detail test, then its
 * more menu, then the share entry, and taps WeChat in the share dialog. With no WeChat package
 * installed, the dialog must close and a toast must ask the user to install it.
 */
package com.lorrera.recruit;

import static com.lorrera.recruit.RecruitResumeDetailTest.openResume;
import static com.lorrera.recruit.RecruitViews.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a resume through the recruiter's share dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecruitShareTest extends HrLoggedInTest {

    @Test
    public void sharingToWeChatWithoutWeChatAsksToInstallIt() {
        ResumeDetailSlideActivity screen = openResume("张三");
        click(screen, R.id.iv_getMore);
        clickInDialog("分享");
        Dialog share = ShadowDialog.getLatestDialog();
        // The exact class is compared, not instanceof, so any other dialog shown last fails here.
        assertEquals(ShareDialog.class, share.getClass());

        tap(share.findViewById(R.id.tv_weChat));
        assertEquals("未检测到微信,请安装后分享", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }
}
