/*
 * Drives the seeker's media screens from start to end under Robolectric. The album flow picks a
 * photo, crops it, watches the count rise, previews it and deletes it in edit mode. The
 * short-video flow picks a local clip, confirms the edit screen, uploads it, plays it and deletes
 * it. myTab logs in and waits until the "my" tab shows the user's details and the resume cache
 * holds this user's entry, so every flow starts from loaded data. TwelveSecondClips replaces the
 * platform's duration metadata with a static string that one test raises to 45000, and the @After
 * method sets it back so later tests see 12000 again.
 */
package com.app.lorrera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.lorrera.activity.EditPicturesActivity;
import com.app.lorrera.activity.EditVideoActivity;
import com.app.lorrera.activity.LookAtTheBigPictureActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.PLVideoTextureActivity;
import com.app.lorrera.activity.ShortVideoActivity;
import com.app.lorrera.activity.UploadAlbumActivity;
import com.app.lorrera.activity.UploadResumeVideoActivity;
import com.app.lorrera.data.DataManager;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The seeker's life photos and short videos, reached from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMediaTest extends AppTest {

    /** The device's media decoder: every clip it is given plays for the length set here (12 s unless a test says). */
    @Implements(MediaMetadataRetriever.class)
    public static class TwelveSecondClips extends ShadowMediaMetadataRetriever {
        /**
         * Static so a test can change it before the activities read it. Because it is shared
         * across tests, it must be reset after each one, which twelveSecondsAgain does. It is a
         * String because extractMetadata returns the duration in milliseconds as text.
         */
        static String durationMs = "12000";

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            // Only the duration key is overridden; every other key falls through to Robolectric's
            // own shadow.
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? durationMs : super.extractMetadata(keyCode);
        }
    }

    @After
    public void twelveSecondsAgain() {
        // Runs after every test, even ones that never changed the value, so a failing long-clip
        // test cannot leave 45000 behind for the next test.
        TwelveSecondClips.durationMs = "12000";
    }

    /** The "my" tab, once getuser has filled it and get_resume is cached. */
    private static MainActivity myTab() throws Exception {
        ResumeEditTest.loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_tabMine);
        // Both conditions are needed: the text shows that getuser has answered, and the resume
        // entry cached under the current user id is what later screens read, so returning earlier
        // would race those loads.
        assertTrue(idleUntil(() -> text(main, R.id.tv_otherUserInfo).equals("男/28/本科")
                && DataManager.getInstance().getResumeCache().getEntry(CommonUtils.getUserId()) != null));
        return main;
    }

    private static void tapTile(GridView grid, int position) {
        idle();
        // GridView builds its children on layout, so idling first makes sure the tile at that
        // position exists; the position is also passed as the item id to the click listener.
        grid.performItemClick(shown(grid.getChildAt(position)), position, position);
        idle();
    }

    /** A picked photo is uploaded into the album, a tile opens the preview, and in edit mode a tile is deleted. */
    @Test
    public void lifePhotoIsAddedPreviewedAndDeleted() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_uploadLifePhotos);
        Intent next = nextScreen();
        assertEquals(UploadAlbumActivity.class.getName(), next.getComponent().getClassName());
        UploadAlbumActivity album = (UploadAlbumActivity) follow(next);
        GridView grid = album.findViewById(R.id.gridView);
        // The album starts with one photo already on the server, so the counter reads 1 of 6.
        assertEquals("已上传：1/6张", text(album, R.id.tv_uploadImageCount));

        // Tile 1 comes after the existing photo and opens the chooser dialog; the dialog's album
        // button starts the gallery pick for a result.
        tapTile(grid, 1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn));
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(FeedBackTest.albumPhoto("life.png", 300, 300))));
        // The picked file is not uploaded at once: the album first starts the crop screen for a
        // result, and only the result from that screen's send button goes back to the album, which
        // then shows 2 of 6.
        Intent crop = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(EditPicturesActivity.class.getName(), crop.getComponent().getClassName());
        Activity edit = follow(crop);
        click(edit, R.id.btn_send);
        assertTrue(idleUntil(edit::isFinishing));
        // The edit screen's own result intent is handed back under the crop request, as the
        // platform does when that screen finishes.
        shadowOf(album).receiveResult(crop, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("已上传：2/6张", text(album, R.id.tv_uploadImageCount));

        tapTile(grid, 0);
        Intent preview = nextScreen();
        assertEquals(LookAtTheBigPictureActivity.class.getName(), preview.getComponent().getClassName());
        List<?> shown = (List<?>) preview.getSerializableExtra("smallImageListData");
        // The preview receives the whole album as a serializable list of JSON strings in tile
        // order: the existing photo first, then the newly uploaded one.
        assertEquals("http://img.xingcheng.example/album/resumeheadimage_temp.jpg", new JSONObject(shown.get(0).toString()).getString("url"));
        assertEquals("http://img.xingcheng.example/album/804.png", new JSONObject(shown.get(1).toString()).getString("url"));

        // Edit mode changes what a tile tap does: instead of opening the preview, tapping tile 1
        // deletes that photo, so the counter drops back to 1.
        album.onTitleRightClick();
        tapTile(grid, 1);
        assertTrue(idleUntil(() -> text(album, R.id.tv_uploadImageCount).equals("已上传：1/6张")));
        album.onBackPressed();
        // On back the album reports its photo count to the caller in the data extra; -1 here would
        // mean the extra was never set.
        assertEquals(1, shadowOf(album).getResultIntent().getIntExtra("data", -1));
    }

    /** The short-video screen, reached from the "my" tab through the demo. */
    private static ShortVideoActivity shortVideos() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.tv_shortVideo);
        // The demo screen comes first; only its record button leads on to the short-video list.
        Activity demo = follow(nextScreen());
        click(demo, R.id.btn_recordVideo);
        Intent next = nextScreen();
        assertEquals(ShortVideoActivity.class.getName(), next.getComponent().getClassName());
        return (ShortVideoActivity) follow(next);
    }

    /** Picks a local clip with the given content, confirms the edit screen in the given mode, and returns the upload screen's intent. */
    private static Intent pickedAndConfirmed(ShortVideoActivity videos, byte[] content, int mode) throws Exception {
        click(videos, R.id.rl_recordShortVideo);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_localVideo));
        Intent pick = shadowOf(videos).getNextStartedActivityForResult().intent;
        // The clip is a plain file in the cache directory. Its bytes are arbitrary because the
        // shadowed retriever supplies the duration, and callers later check that the same bytes
        // reach the upload screen.
        File clip = new File(app().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), content);
        shadowOf(videos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent editIntent = nextScreen();
        // The edit screen's mode follows the clip length: a 12 s clip gets the export mode and a
        // 45 s clip gets the cut mode, and each caller passes the mode it expects.
        assertEquals(mode, editIntent.getIntExtra(EditVideoActivity.modeExtraKey, -1));
        Activity edit = follow(editIntent);
        click(edit, R.id.tv_sure);
        // Confirming finishes the edit screen, which then starts the upload screen instead of
        // returning a result.
        assertTrue(idleUntil(edit::isFinishing));
        Intent uploadIntent = nextScreen();
        assertEquals(UploadResumeVideoActivity.class.getName(), uploadIntent.getComponent().getClassName());
        return uploadIntent;
    }

    /** After the demo, a picked clip is exported and uploaded; its tile plays it, and its delete removes it. */
    @Test
    @Config(shadows = TwelveSecondClips.class)
    public void shortVideoIsUploadedPlayedAndDeleted() throws Exception {
        ShortVideoActivity videos = shortVideos();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.ll_noShortVideo).getVisibility());
        byte[] content = "a recorded clip".getBytes("UTF-8");
        Intent uploadIntent = pickedAndConfirmed(videos, content, EditVideoActivity.modeExport);
        // The shadow's 12000 ms duration reaches the upload screen as whole seconds, the string
        // 12.
        assertEquals("12", uploadIntent.getStringExtra("videoTime"));
        // The file named in videoUrl holds exactly the picked bytes.
        assertArrayEquals(content, Files.readAllBytes(new File(uploadIntent.getStringExtra("videoUrl")).toPath()));
        Activity upload = follow(uploadIntent);
        click(upload, R.id.tv_uploadVideo);
        assertTrue(idleUntil(upload::isFinishing));

        // Resuming the list by hand is what makes it show the uploaded clip's tile, since the test
        // never actually returns from the upload screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(videos);
        LinearLayout tiles = videos.findViewById(R.id.ll_addVideoItem);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.ll_haveShortVideo).getVisibility());
        tap(tiles.getChildAt(0).findViewById(R.id.rl_videoThumbnail));
        Intent play = nextScreen();
        assertEquals(PLVideoTextureActivity.class.getName(), play.getComponent().getClassName());
        // the server's address names the uploaded file, so the clip plays from its local copy
        assertEquals(uploadIntent.getStringExtra("videoUrl"), play.getStringExtra("videoUrl"));

        // Deleting the only clip shows the success toast and puts the screen back in its empty
        // state.
        tap(tiles.getChildAt(0).findViewById(R.id.iv_deleteVideo));
        assertTrue(idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, videos.findViewById(R.id.ll_noShortVideo).getVisibility());
    }

    /** A clip over 20 s is cut to the selected range (the first 20 s), and that length is uploaded. */
    @Test
    @Config(shadows = TwelveSecondClips.class)
    public void aLongClipIsCutAndUploadsTheCutLength() throws Exception {
        // Set before the clip is picked, because the edit mode and the cut length come from the
        // duration read at pick time; the @After method restores 12000.
        TwelveSecondClips.durationMs = "45000";
        Intent upload = pickedAndConfirmed(shortVideos(), "a long recorded clip".getBytes("UTF-8"), EditVideoActivity.modeCut);
        // 45 s exceeds the 20 s limit, so the selected range is the first 20 s and the upload
        // carries 20, not 45.
        assertEquals("20", upload.getStringExtra("videoTime"));
    }
}
