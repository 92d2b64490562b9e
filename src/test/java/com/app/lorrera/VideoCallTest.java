/*
 * Accepts the call from VideoInterviewTest's invitation, then drives a second AliRtcEngine from
 * the same application as the other participant. Joining the conference id named by the invite
 * must add one row, showing its SophonSurfaceView, to the call's user list. Leaving the channel
 * must finish the call screen.
 */
package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.sdk.SophonSurfaceView;

/** Once the call is accepted, the recruiter joining the channel shows up with their camera, and leaving ends the call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends AppTest {

    @Test
    public void recruiterJoiningShowsTheirCameraAndLeavingEndsTheCall() {
        Activity call = follow(VideoInterviewTest.invitedByTheRecruiter());
        click(call, R.id.iv_receive);
        // The panel going away marks the call as accepted before the other participant joins.
        assertTrue(idleUntil(() -> call.findViewById(R.id.rl_videoInterViewCome).getVisibility() == View.GONE));

        // The recruiter's own engine joins the channel the invite named, publishing camera and mic.
        AliRtcEngine recruiter = AliRtcEngine.getInstance(app());
        recruiter.setAutoPublish(true, true);
        AliRtcAuthInfo auth = new AliRtcAuthInfo();
        // The user id and conference id match the inviting account c_2001 and the room the
        // invitation named.
        auth.setUserId("c_2001");
        auth.setConferenceId("room-2001");
        recruiter.joinChannel(auth, "李经理");
        RecyclerView users = call.findViewById(R.id.chart_content_userlist);
        // The row's first child group must hold a SophonSurfaceView as its first child, the
        // participant's camera view.
        assertTrue(idleUntil(() -> users.getChildCount() == 1
                && ((ViewGroup) ((ViewGroup) users.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof SophonSurfaceView));
        // Nothing is placed in the row's second child group, so only one surface is shown for this
        // participant.
        assertEquals(0, ((ViewGroup) ((ViewGroup) users.getChildAt(0)).getChildAt(1)).getChildCount());

        recruiter.leaveChannel();
        assertTrue(idleUntil(call::isFinishing));
    }
}
