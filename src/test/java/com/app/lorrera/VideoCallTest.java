package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.app.lorrera.activity.SystemSettingActivity;
import com.app.lorrera.service.VideoInterviewNotifier;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.sdk.SophonSurfaceView;

/** B64: once the call is accepted, the recruiter joining the channel shows up with their camera, and leaving ends the call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends AppTest {

    @Test
    public void recruiterJoiningShowsTheirCameraAndLeavingEndsTheCall() {
        launch(SystemSettingActivity.class);
        NIMClient.setCurrentAccount(null);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(VideoInterviewNotifier.getInstance(), true);
        NIMClient.setCurrentAccount("c_2001");
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage("p_1001", SessionTypeEnum.P2P, "李经理邀请你视频面试"), false);
        NIMClient.setCurrentAccount("p_1001");
        Activity call = follow(nextScreen());
        click(call, R.id.iv_receive);
        assertTrue(idleUntil(() -> call.findViewById(R.id.rl_videoInterViewCome).getVisibility() == View.GONE));

        // The recruiter's own engine joins the channel the invite named, publishing camera and mic.
        AliRtcEngine recruiter = AliRtcEngine.getInstance(app());
        recruiter.setAutoPublish(true, true);
        AliRtcAuthInfo auth = new AliRtcAuthInfo();
        auth.setUserId("c_2001");
        auth.setConferenceId("room-2001");
        recruiter.joinChannel(auth, "李经理");
        RecyclerView users = call.findViewById(R.id.chart_content_userlist);
        assertTrue(idleUntil(() -> users.getChildCount() == 1
                && ((ViewGroup) ((ViewGroup) users.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof SophonSurfaceView));
        assertEquals(0, ((ViewGroup) ((ViewGroup) users.getChildAt(0)).getChildAt(1)).getChildCount());

        recruiter.leaveChannel();
        assertTrue(idleUntil(call::isFinishing));
    }
}
