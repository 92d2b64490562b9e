/*
 * Sets up one back camera and a high-quality camcorder profile in Robolectric's shadows, then
 * follows the path from the my tab's short-video samples to the recorder. After recording on a
 * simulated clock, the upload screen must receive an .mp4 path and the length in seconds. noCamera
 * clears the shadowed camera state after each test.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;

import com.app.lorrera.activity.ShortVideoActivity;
import com.app.lorrera.activity.UploadResumeVideoActivity;
import com.app.lorrera.activity.VideoRecodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Choosing to shoot a video opens the recorder; a recording started and stopped goes on to the upload screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest extends AppTest {

    @After
    public void noCamera() {
        // The camera info and profiles are held in static shadow state, so they are cleared after
        // each test to keep other tests from seeing a camera.
        ShadowCamera.clearCameraInfo();
        ShadowCamcorderProfile.reset();
    }

    @Test
    public void aRecordedVideoGoesOnToUpload() throws Exception {
        app();
        // The device: one back camera that records high quality.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The profile for camera 0 at QUALITY_HIGH: MPEG-4 with H.264 at 8 Mbit/s, 30 fps, 1280 by
        // 720, and AAC audio at 96 kbit/s, 44.1 kHz, one channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        // The samples that the "my" tab's 小视频 shows first lead on to recording.
        Activity demos = MyCenterTest.fromMyTab(R.id.tv_shortVideo);
        assertTrue(idleUntil(() -> demos.findViewById(R.id.btn_recordVideo).isShown()));
        click(demos, R.id.btn_recordVideo);
        ShortVideoActivity videos = (ShortVideoActivity) follow(nextScreen());
        click(videos, R.id.rl_recordShortVideo);
        // The chooser dialog's take-video option starts the recorder.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_takeVideo));
        idle();
        Intent record = nextScreen();
        assertEquals(VideoRecodeActivity.class.getName(), record.getComponent().getClassName());
        Activity recorder = follow(record);
        click(recorder, R.id.iv_record);
        // The simulated clock moves 2.6 seconds, and the timer shows whole seconds, so 2.6 reads
        // as 00:02 and the upload later receives "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("00:02", text(recorder, R.id.tv_recordTime));
        // The second tap on the same button stops recording and moves on to the upload screen.
        click(recorder, R.id.iv_record);

        Intent upload = nextScreen();
        assertEquals(UploadResumeVideoActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getStringExtra("videoUrl").endsWith(".mp4"));
        assertEquals("2", upload.getStringExtra("videoTime"));
    }
}
