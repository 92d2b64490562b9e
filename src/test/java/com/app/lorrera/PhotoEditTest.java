/*
 * Logs in, picks an album image for the avatar through the head dialog, and hands the pick back to
 * the main screen. It then follows the crop screen that starts next and sends. The test checks
 * that the uploaded image URL is both returned and stored in UserPrefs. A fresh MainActivity must
 * then load that head instead of the default icon.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.app.lorrera.activity.EditPicturesActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The avatar picked on the "my" tab is cropped, uploaded and kept as the user's head. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditTest extends AppTest {

    @Test
    public void aCroppedAvatarIsUploadedAndKept() throws Exception {
        ResumeEditTest.loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        // The profile line is awaited, so the tab is loaded before the head is clicked.
        assertTrue(idleUntil(() -> text(main, R.id.tv_otherUserInfo).equals("男/28/本科")));
        click(main, R.id.iv_userHead);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // FeedBackTest.albumPhoto supplies a 300 by 300 image file, whose file URI stands as the
        // album's answer to the pick request.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(FeedBackTest.albumPhoto("avatar.png", 300, 300))));

        Intent editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EditPicturesActivity.class.getName(), editIntent.getComponent().getClassName());
        // The crop screen is told which screen started it through the comeFromThatActivity extra.
        assertEquals("MyCenterFragment", editIntent.getStringExtra("comeFromThatActivity"));
        Activity edit = follow(editIntent);
        click(edit, R.id.btn_send);
        assertTrue(idleUntil(edit::isFinishing));
        Intent result = shadowOf(edit).getResultIntent();
        // Both the result extra and UserPrefs must hold the same uploaded URL, which shows that
        // the upload answer was returned and stored.
        assertEquals("http://img.xingcheng.example/upload/resumeheadimage_temp.jpg", result.getStringExtra("image_data"));
        assertEquals("http://img.xingcheng.example/upload/resumeheadimage_temp.jpg", UserPrefs.getUserHead());

        // The next visit loads the kept photo instead of the default head.
        main.finish();
        MainActivity again = launch(MainActivity.class);
        click(again, R.id.tv_tabMine);
        ImageView head = again.findViewById(R.id.iv_userHead);
        // Any drawable other than the default head resource counts as the kept photo being shown.
        assertTrue(idleUntil(() -> head.getDrawable() != null
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.my_default_head_icon));
    }
}
