package com.xiaomi.mipush.sdk;

// Stands in for the Xiaomi push SDK's result codes.

public class ErrorCode {
    public static final int SUCCESS = 0;
}
