package org.webrtc.alirtcInterface;

// Stands in for the Alibaba RTC SDK's interface types that the engine callbacks carry.

public class ALI_RTC_INTERFACE {

    public enum AliRTCSDK_Client_Role {
        AliRTCSDK_Interactive, AliRTCSDK_live
    }

    public static class AliRtcStats {
    }
}
