/*
 * Tests viewers with a logged-in seeker. The my tab's short-video samples open a player with the
 * tapped sample's URL, and that player's view must report playing. A rental listing's only
 * thumbnail opens LookAtTheBigPictureActivity, which must show index 1/1 and a loaded bitmap with
 * its progress bar hidden.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.lorrera.activity.LookAtTheBigPictureActivity;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.activity.ShortVideoDemoActivity;
import com.app.lorrera.utils.UserPrefs;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sample videos, the picture viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest extends AppTest {

    @Before
    public void loggedInSeeker() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
    }

    @Test
    public void sampleVideoPlaysTheTappedExample() throws Exception {
        // A seeker without videos gets the samples from the "my" tab's 小视频.
        ShortVideoDemoActivity demos = (ShortVideoDemoActivity) MyCenterTest.fromMyTab(R.id.tv_shortVideo);
        // ll_haveData becoming visible shows the samples have loaded, so the sample rows can be
        // tapped.
        assertTrue(idleUntil(() -> demos.findViewById(R.id.ll_haveData).getVisibility() == android.view.View.VISIBLE));
        click(demos, R.id.rl_secondVideoDemo);
        Intent play = nextScreen();
        // The URL belongs to the second sample, the one that was tapped.
        assertEquals("http://video.xingcheng.example/demo2.mp4", play.getStringExtra("videoUrl"));

        Activity player = follow(play);
        PLVideoTextureView video = player.findViewById(R.id.VideoView);
        // The wait asks the player view itself whether it is playing.
        assertTrue(idleUntil(video::isPlaying));
    }

    @Test
    public void listingPhotoOpensFullScreen() {
        // The listing screen is reached through RentalHouseTest's rentals and listing helpers.
        RentalHouseDetailActivity detail = RentalHouseTest.listing(RentalHouseTest.rentals(), "丰泽区两房出租");
        ViewGroup thumbs = detail.findViewById(R.id.ll_addSmallImage);
        // Exactly one thumbnail, so the viewer below is expected to show 1/1.
        assertTrue(idleUntil(() -> thumbs.getChildCount() == 1));
        tap(thumbs.getChildAt(0));

        Intent view = nextScreen();
        assertEquals(LookAtTheBigPictureActivity.class.getName(), view.getComponent().getClassName());
        Activity viewer = follow(view);
        assertEquals("1/1", text(viewer, R.id.tv_indicator));
        ImageView image = viewer.findViewById(R.id.iv_image);
        // Done only when both hold: the image holds a decoded bitmap and the progress bar is gone.
        assertTrue(idleUntil(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && viewer.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE));
    }
}
