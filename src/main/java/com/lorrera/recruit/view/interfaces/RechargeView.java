/*
 * Screen contract for the recharge screen's loading indicator, shown with text.
 */
package com.lorrera.recruit.view.interfaces;

/**
 * What the presenter shows through its screen.
 */
public interface RechargeView {
    void hideLoading();
    void showLoading(String text);
}
