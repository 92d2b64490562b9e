package com.chuanglan.shanyan_sdk.listener;

// Stands in for the ShanYan one-key-login SDK's listener of the same name.

public interface InitListener {
    void getInitStatus(int code, String result);
}
