// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.msg.attachment;

/** Nothing is uploaded: both sides run in this process, so the url is the local file path. */
public class FileAttachment implements MsgAttachment {
    private final String path;

    public FileAttachment(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return path;
    }
}
