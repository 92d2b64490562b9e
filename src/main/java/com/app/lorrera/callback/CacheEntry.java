/*
 * Carries one per-user cache row: the user id, the head photo and the raw resume response text.
 */
package com.app.lorrera.callback;

/**
 * One row of the per-user cache: the user id, the head photo and the raw resume response.
 */
public class CacheEntry {

    private String id;
    private String photo;
    private String rawData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Returns the text set through setRawData; callers parse it as the resume JSON.
     */
    public String getContent() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
