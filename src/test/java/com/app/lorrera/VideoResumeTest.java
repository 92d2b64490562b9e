package com.app.lorrera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.app.lorrera.activity.EditVideoActivity;
import com.app.lorrera.activity.ShortVideoActivity;
import com.app.lorrera.activity.UploadResumeVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/** A R9: a picked short video is exported (or, over 20 s, cut) by the video tool and handed on to the upload screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoResumeTest.TwelveSecondClips.class)
public class VideoResumeTest extends AppTest {

    /** The device's media decoder: every clip it is given plays for the length set here (12 s unless a test says). */
    @Implements(MediaMetadataRetriever.class)
    public static class TwelveSecondClips extends ShadowMediaMetadataRetriever {
        static String durationMs = "12000";

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? durationMs : super.extractMetadata(keyCode);
        }
    }

    @After
    public void twelveSecondsAgain() {
        TwelveSecondClips.durationMs = "12000";
    }

    /** Picks a local clip on the short-video screen, confirms the edit screen in the given mode and returns the upload screen's intent. */
    private static Intent pickedAndConfirmed(byte[] content, int mode) throws Exception {
        app();
        ShortVideoActivity videos = launch(ShortVideoActivity.class);
        click(videos, R.id.rl_recordShortVideo);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_localVideo).performClick();
        Intent pick = shadowOf(videos).getNextStartedActivityForResult().intent;
        File clip = new File(app().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), content);
        shadowOf(videos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        Intent editIntent = nextScreen();
        assertEquals(EditVideoActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(mode, editIntent.getIntExtra(EditVideoActivity.modeExtraKey, -1));
        Activity edit = follow(editIntent);
        click(edit, R.id.tv_sure);

        Intent upload = nextScreen();
        assertEquals(UploadResumeVideoActivity.class.getName(), upload.getComponent().getClassName());
        return upload;
    }

    @Test
    public void aShortPickedVideoIsExportedAndGoesOnToUpload() throws Exception {
        byte[] content = "a recorded clip".getBytes("UTF-8");
        Intent upload = pickedAndConfirmed(content, EditVideoActivity.modeExport);
        assertEquals("12", upload.getStringExtra("videoTime"));
        assertArrayEquals(content, Files.readAllBytes(new File(upload.getStringExtra("videoUrl")).toPath()));
    }

    /** Item 9: a clip over 20 s is cut to the selected range (the first 20 s), and that length is uploaded. */
    @Test
    public void aLongPickedVideoIsCutAndUploadsTheCutLength() throws Exception {
        TwelveSecondClips.durationMs = "45000";
        Intent upload = pickedAndConfirmed("a long recorded clip".getBytes("UTF-8"), EditVideoActivity.modeCut);
        assertEquals("20", upload.getStringExtra("videoTime"));
    }
}
