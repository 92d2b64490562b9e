package com.alivc.rtc;

// Stands in for the Alibaba RTC SDK's engine. There is no media server or camera, so it is a plain
// stand-in: joining a channel succeeds, the local preview keeps its canvas, the remote users are
// the other engines of this process that joined the same channel (they publish camera and mic and
// are subscribed to), and leaving tells them the user went offline. Callbacks come on the main thread.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliRtcEngine {
    /** Engines of this process by channel id. */
    private static final Map<String, List<AliRtcEngine>> channels = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, AliRtcRemoteUserInfo> remoteUsers = new HashMap<>();
    private AliRtcEngineEventListener listener;
    private AliRtcEngineNotify notify;
    private AliVideoCanvas localCanvas;
    private boolean autoPublish;
    private String channel, userId, displayName;

    public static void setH5CompatibleMode(int mode) {
    }

    public static AliRtcEngine getInstance(Context context) {
        return new AliRtcEngine();
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.listener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        this.notify = notify;
    }

    /** No audio device: speaker and audio calls change nothing. */
    public void enableSpeakerphone(boolean enable) {
    }

    public void stopAudioCapture() {
    }

    public void stopAudioPlayer() {
    }

    /**
     * The track argument is ignored and the canvas is only stored, so nothing is ever drawn into
     * its view, unlike the SDK, which renders the local video there.
     */
    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
        localCanvas = canvas;
    }

    /** The preview would render into the local canvas's view; there is no camera frame to draw. */
    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        AliRtcRemoteUserInfo user = remoteUsers.get(uid);
        if (user == null) return;
        if (track == AliRtcVideoTrack.AliRtcVideoTrackCamera) user.cameraCanvas = canvas;
        else if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) user.screenCanvas = canvas;
    }

    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return remoteUsers.get(uid);
    }

    /** No media flows, so there are no statistics to show. */
    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        return "";
    }

    /**
     * autoSubscribe is ignored here. Every joined engine that auto-publishes is reported as
     * subscribed, whereas in the SDK automatic subscription follows this flag.
     */
    public void setAutoPublish(boolean autoPublish, boolean autoSubscribe) {
        this.autoPublish = autoPublish;
    }

    public void joinChannel(AliRtcAuthInfo authInfo, String displayName) {
        this.channel = authInfo.conferenceId;
        this.userId = authInfo.userId;
        this.displayName = displayName;
        List<AliRtcEngine> members = channels.get(channel);
        if (members == null) channels.put(channel, members = new ArrayList<>());
        main.post(() -> {
            if (listener != null) listener.onJoinChannelResult(0);
        });
        for (AliRtcEngine other : members) {
            other.remoteJoined(this);
            remoteJoined(other);
        }
        members.add(this);
    }

    public void leaveChannel() {
        if (channel == null) return;
        List<AliRtcEngine> members = channels.get(channel);
        members.remove(this);
        for (AliRtcEngine other : members) other.remoteLeft(userId);
        if (members.isEmpty()) channels.remove(channel);
        channel = null;
        remoteUsers.clear();
        main.post(() -> {
            if (listener != null) listener.onLeaveChannelResult(0);
        });
    }

    public void destroy() {
        leaveChannel();
        listener = null;
        notify = null;
    }

    private void remoteJoined(AliRtcEngine peer) {
        remoteUsers.put(peer.userId, new AliRtcRemoteUserInfo(peer.userId, peer.displayName));
        String uid = peer.userId;
        boolean publishes = peer.autoPublish;
        main.post(() -> {
            if (notify != null) notify.onRemoteUserOnLineNotify(uid);
            if (!publishes) return;
            if (notify != null) notify.onRemoteTrackAvailableNotify(uid, AliRtcAudioTrack.AliRtcAudioTrackMic, AliRtcVideoTrack.AliRtcVideoTrackCamera);
            if (listener != null) listener.onSubscribeResult(uid, 0, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcAudioTrack.AliRtcAudioTrackMic);
        });
    }

    private void remoteLeft(String uid) {
        remoteUsers.remove(uid);
        main.post(() -> {
            if (notify != null) notify.onRemoteUserOffLineNotify(uid);
        });
    }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth
    }

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo, AliRtcAudioTrackMic
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto, AliRtcRenderModeFill
    }

    public enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable
    }

    /** The stand-in reports no network quality. */
    public enum AliRtcNetworkQuality {
    }
}
