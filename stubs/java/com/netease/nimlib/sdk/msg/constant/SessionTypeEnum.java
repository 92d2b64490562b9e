// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /**
     * Only two types; the NIM SDK also has System and ChatRoom, among others.
     */
    P2P, Team
}
