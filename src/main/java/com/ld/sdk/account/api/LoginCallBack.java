/*
 * Login outcomes: success with uid, time and token key, logout, game exit, failure, account
 * cancellation.
 */
package com.ld.sdk.account.api;

public interface LoginCallBack {
    void loginSuccess(String uid, String time, String tokenKey);

    void loginLogout();

    void exitGame();

    void loginFail(String msg);

    void accountCancellation();
}
