/*
 * Snap helper whose snapping can be switched off. While snapDisabled is true it reports a zero
 * distance, so the RecyclerView stays where scrolling stopped instead of moving to a snap
 * position.
 */
package com.lorrera.recruit.utils;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 实现卡片轮播的效果
 */

public class CardLinearSnapHelper extends LinearSnapHelper {

    public boolean snapDisabled = false;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (snapDisabled) {
            return new int[]{0, 0};
        } else {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
    }

}
