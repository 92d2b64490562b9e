/*
 * An immutable pair of a thumbnail's position and its file name; the constructor sets both final
 * fields and nothing changes them later.
 */
package com.app.lorrera.database;

/**
 * One video thumbnail: its position (the second it shows) and its file name.
 */
public class ImageItem {

    private final int index;
    private final String imageName;

    public ImageItem(int index, String imageName) {
        this.index = index;
        this.imageName = imageName;
    }

    public int getIndex() {
        return index;
    }

    public String getImageName() {
        return imageName;
    }
}
