/*
 * Covers the company showcase screen and the full-screen picture viewer. Uploading walks a chain
 * of activity results: the first picture tile opens a source dialog, the album button starts a
 * pick for result, and the picked file starts an upload confirm screen for result. That screen's
 * result is fed back before the picture count is checked. showcase waits for the single seeded
 * picture, and albumPhoto writes a real PNG for the pick to return.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.view.EnterpriseFeaturesActivity;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;
import com.lorrera.recruit.view.UploadPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Company showcase, full-screen pictures. */
@RunWith(RobolectricTestRunner.class)
public class RecruitMediaTest extends HrLoggedInTest {

    @Test
    public void companyPhotoPickedFromTheAlbumIsUploadedAndShown() throws Exception {
        Activity features = showcase();
        ViewGroup tiles = features.findViewById(R.id.al_addEnterpriseImage);
        tap(tiles.getChildAt(0).findViewById(R.id.iv_image));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn));
        // The started-for-result intent is taken so that the album result can be delivered against
        // that same request.
        Intent pick = shadowOf(features).getNextStartedActivityForResult().intent;
        // The album result carries a file uri pointing to the PNG written by albumPhoto.
        shadowOf(features).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(albumPhoto())));

        // The picked picture leads to a second screen started for result: the upload confirm.
        Intent confirm = shadowOf(features).getNextStartedActivityForResult().intent;
        assertEquals(UploadPhotoActivity.class.getName(), confirm.getComponent().getClassName());
        Activity upload = follow(confirm);
        click(upload, R.id.tv_title_right);
        // The confirm screen's own result code and intent are handed back, so the showcase
        // receives exactly what that screen returned.
        shadowOf(features).receiveResult(confirm, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        // The one seeded picture plus the upload makes 2 of the 20 allowed.
        assertTrue(idleUntil(() -> "企业图片(2/20)".equals(text(features, R.id.tv_enterpriseImageTitle))));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void projectPictureOpensFullScreen() {
        Activity features = showcase();
        View project = ((ViewGroup) features.findViewById(R.id.ll_addProjectItem)).getChildAt(0);
        // The first project item holds the seeded project title.
        assertEquals("星程招聘App", ((TextView) project.findViewById(R.id.tv_productTitle)).getText().toString());
        tap(project.findViewById(R.id.iv_productIntroduce));

        Intent view = nextScreen();
        assertEquals(LookAtTheBigPictureActivity.class.getName(), view.getComponent().getClassName());
        Activity viewer = follow(view);
        // A project with one picture gives an indicator of 1/1.
        assertEquals("1/1", text(viewer, R.id.tv_indicator));
        ImageView image = viewer.findViewById(R.id.iv_image);
        // The picture loads asynchronously. It counts as shown once the image's drawable is a
        // BitmapDrawable.
        assertTrue(idleUntil(() -> image.getDrawable() instanceof BitmapDrawable));
    }

    /** The showcase as the recruiter opens it from the "my" tab, with the company's seed records loaded. */
    private static Activity showcase() {
        Activity features = fromCentre(R.id.rl_companyIntroduce);
        assertTrue(features instanceof EnterpriseFeaturesActivity);
        // The title reads 1/20 once the seeded picture has loaded, so each test starts from a
        // known count.
        assertTrue(idleUntil(() -> "企业图片(1/20)".equals(text(features, R.id.tv_enterpriseImageTitle))));
        return features;
    }

    private static File albumPhoto() throws Exception {
        // The file sits in the app's cache directory and is overwritten on every call.
        File photo = new File(app().getCacheDir(), "office.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 60 by 40 ARGB bitmap, compressed as PNG at quality 100, gives a valid image
            // file. The try-with-resources block closes the stream before the file is returned.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }
}
