/*
 * Screen contract for showing and hiding a loading indicator, each with text.
 */
package com.lorrera.recruit.view.contract;

/**
 * What the presenter shows through its screen.
 */
public interface SalesPromotionView {
    void hideLoading(String text);
    void showLoading(String text);
}
