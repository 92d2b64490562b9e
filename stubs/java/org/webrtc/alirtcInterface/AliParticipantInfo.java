package org.webrtc.alirtcInterface;

// Stands in for the Alibaba RTC SDK's AliParticipantInfo; the code reads none of its fields.

public class AliParticipantInfo {
}
