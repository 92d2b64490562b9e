package com.xiaomi.mipush.sdk;

// Stands in for the Xiaomi push SDK's client: the command names its results carry.

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_UNREGISTER = "unregister";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
}
