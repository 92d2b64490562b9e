/*
 * Wraps a value of any type, with an adapter item type, as a multi-type list entry, plus an
 * optional string. getValue returns the value and getExtra returns the string, which is null when
 * the two-argument constructor was used.
 */
package com.lorrera.recruit.message;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultiItem<T> implements MultiItemEntity {
    private T extra;
    private String data;
    private int itemType;

    public MultiItem(int itemType, T extra) {
        this.extra = extra;
        this.itemType = itemType;
    }

    public MultiItem(int itemType, T extra, String data) {
        this.extra = extra;
        this.itemType = itemType;
        this.data = data;
    }

    public String getExtra() {
        return this.data;
    }

    public T getValue() {
        return this.extra;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
