/*
 * Keeps one DataManager for the whole process and connects its resume cache to a UserDao when the
 * class loads, so every caller shares one cache.
 */
package com.app.lorrera.data;

import com.app.lorrera.database.UserDao;

/**
 * Hands out the app's data stores.
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();
    private final UserCacheImpl resumeCache = new UserCacheImpl();

    private DataManager() {
        resumeCache.setDao(new UserDao());
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public ResumeCache getResumeCache() {
        return resumeCache;
    }
}
