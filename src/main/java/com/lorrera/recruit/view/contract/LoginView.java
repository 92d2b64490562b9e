/*
 * Screen contract for login: loading, the login result, and starting a countdown.
 */
package com.lorrera.recruit.view.contract;

/**
 * What the presenter shows through its screen.
 */
public interface LoginView {
    void hideLoading();
    void setLoginSuccess(boolean flag);
    void showLoading(String text);
    void startCountDown();
}
