package com.chad.library.adapter.base.entity;

// Stands in for BaseRecyclerViewAdapterHelper 2.x's multi-type item.

public interface MultiItemEntity {
    int getItemType();
}
