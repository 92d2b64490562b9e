// Stands in for the NetEase IM SDK (NIM) mixpush part: a plain stand-in that passes the vendor callbacks through unchanged.
package com.netease.nimlib.sdk.mixpush;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {
}
