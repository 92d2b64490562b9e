/*
 * Singleton whose clear resets DataObserver's cached outcome, so the next observe waits for a
 * fresh location request.
 */
package com.lorrera.recruit.utils;

/**
 * 首页状态：退出登录时清除，下次进入首页重新定位后再搜索
 */
public class HomeStateManager {

    private static final HomeStateManager INSTANCE = new HomeStateManager();

    public static HomeStateManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        DataObserver.getInstance().reset();
    }
}
