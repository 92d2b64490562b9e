package org.webrtc.alirtcInterface;

// Stands in for the Alibaba RTC SDK's AliStatusInfo; the code reads none of its fields.

public class AliStatusInfo {
}
