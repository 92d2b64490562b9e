// Stands in for the NetEase IM SDK (NIM) mixpush part: a plain stand-in that passes the vendor callbacks through unchanged.
package com.netease.nimlib.mixpush.oppo;

import com.coloros.mcssdk.PushService;

public class OppoPushService extends PushService {
}
