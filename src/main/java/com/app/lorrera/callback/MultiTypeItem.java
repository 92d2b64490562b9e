/*
 * Pairs a data object with an int item type, which a multi-type list adapter reads through
 * MultiItemEntity. It also carries an optional tag and a lazily created map of extras.
 */
package com.app.lorrera.callback;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 可支持多类型展示的item wrapper
 */
public class MultiTypeItem<T> implements MultiItemEntity {

    private int itemType;
    private T data;
    private String tag;
    private Map<String, Object> extras;

    public MultiTypeItem(int itemType, T data) {
        this.data = data;
        this.itemType = itemType;
    }

    public MultiTypeItem(int type, T data, String tag) {
        this.data = data;
        this.itemType = type;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Creates the map on first access, so callers can put values into the returned map directly.
     */
    public Map<String, Object> getExtras() {
        if (extras == null) {
            extras = new HashMap<>();
        }
        return extras;
    }

    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    /**
     * This T is the method's own type parameter, separate from the class's. Because of the
     * unchecked cast, a wrong expected type fails with ClassCastException where the caller uses
     * the value. When no extras exist, it returns null without creating the map.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        if (extras == null) return null;
        return (T) extras.get(key);
    }
}
