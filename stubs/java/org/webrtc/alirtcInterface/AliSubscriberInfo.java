package org.webrtc.alirtcInterface;

// Stands in for the Alibaba RTC SDK's AliSubscriberInfo; the code reads none of its fields.

public class AliSubscriberInfo {
}
