package com.meizu.cloud.pushsdk.platform.message;

// Stands in for the Meizu push SDK's PushSwitchStatus result; the code reads none of its fields.

public class PushSwitchStatus {
}
