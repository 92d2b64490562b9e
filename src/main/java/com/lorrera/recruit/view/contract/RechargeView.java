package com.lorrera.recruit.view.contract;

/**
 * What the presenter shows through its screen.
 */
public interface RechargeView {
    void hideLoading();
    void showLoading(String text);
}
