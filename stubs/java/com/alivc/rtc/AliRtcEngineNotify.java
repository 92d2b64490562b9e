package com.alivc.rtc;

// Stands in for the Alibaba RTC SDK's remote-user notifications.

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public interface AliRtcEngineNotify {
    void onRemoteUserUnPublish(AliRtcEngine engine, String userId);

    void onRemoteUserOnLineNotify(String userId);

    void onRemoteUserOffLineNotify(String userId);

    void onRemoteTrackAvailableNotify(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);

    void onSubscribeChangedNotify(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack);

    void onParticipantStatusNotify(AliStatusInfo[] statusInfos, int count);

    void onParticipantSubscribeNotify(AliSubscriberInfo[] subscriberInfos, int count);

    void onParticipantUnsubscribeNotify(AliParticipantInfo[] participantInfos, int count);

    void onFirstFramereceived(String userId, String streamLabel, String trackLabel, int timeCost);

    void onFirstPacketSent(String userId, String streamLabel, String trackLabel, int timeCost);

    void onFirstPacketReceived(String userId, String streamLabel, String trackLabel, int timeCost);

    void onBye(int code);

    void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats stats);
}
