/*
 * Declares the resume cache operations that DataManager hands out through getResumeCache: saving a
 * response, reading one user's entry and updating an entry.
 */
package com.app.lorrera.data;

import com.app.lorrera.callback.CacheEntry;

/**
 * Per-user resume cache.
 */
public interface ResumeCache {

    /** Stores a resume response and the head photo it holds. */
    void saveResume(String response);

    /** The entry of that user, or null. */
    CacheEntry getEntry(String userId);

    /** Stores the raw resume text only. */
    void save(String response);

    boolean update(CacheEntry entry);
}
