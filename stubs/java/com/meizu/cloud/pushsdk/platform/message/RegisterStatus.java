package com.meizu.cloud.pushsdk.platform.message;

// Stands in for the Meizu push SDK's registration result, which carries the push id.

public class RegisterStatus {
    private final String pushId;

    public RegisterStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
