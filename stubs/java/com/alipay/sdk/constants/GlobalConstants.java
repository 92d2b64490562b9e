package com.alipay.sdk.constants;

// Stands in for the Alipay SDK internal that SdkConfig writes (not in the served alipaysdk-android 15.8.40).

public class GlobalConstants {
    public static String triDesKey;
}
