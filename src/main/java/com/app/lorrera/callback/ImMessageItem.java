/*
 * Wraps an IM SDK message together with a creation time and a check-failure reason.
 */
package com.app.lorrera.callback;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ImMessageItem {

    private IMMessage imMessage;
    /**
     * Defaults are a time of 0 and an empty reason until they are set.
     */
    private long createTime = 0;
    private String checkFailReason = "";

    public IMMessage getImMessage() {
        return imMessage;
    }

    public void setImMessage(IMMessage imMessage) {
        this.imMessage = imMessage;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCheckFailReason() {
        return checkFailReason;
    }

    public void setCheckFailReason(String checkFailReason) {
        this.checkFailReason = checkFailReason;
    }

    @Override
    public String toString() {
        // When a message is present, its content and session id come first; otherwise a null
        // marker does. The time and reason follow.
        String str = " createTime:" + this.createTime + " checkFailReason" + this.checkFailReason;

        if (this.imMessage != null) {
            str = "content:" + this.imMessage.getContent() + " targetId:" + this.imMessage.getSessionId() + str;
        } else {
            str = "imMessage是null" + str;
        }

        return str;
    }

}
