/*
 * Mutable holder for one video call's local and remote views, session and room ids, and audio and
 * video switches.
 */
package com.app.lorrera.callback;

import org.webrtc.sdk.SophonSurfaceView;

public class VideoCallState {

    public SophonSurfaceView localView;
    public SophonSurfaceView remoteView;
    public String sessionId;
    public boolean videoEnabled;
    public boolean audioEnabled;
    public String roomId;

}
