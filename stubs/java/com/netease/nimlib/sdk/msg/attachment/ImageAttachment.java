// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
    public ImageAttachment(String path) {
        super(path);
    }

    public String getThumbUrl() {
        return getUrl();
    }
}
