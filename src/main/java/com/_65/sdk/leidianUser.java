/*
 * Login-side wrapper that forwards each user call, with the activity captured at construction, to
 * the leidianSDK singleton.
 */
package com._65.sdk;

import android.app.Activity;

/**
 * 登录逻辑处理类
 */
public class leidianUser extends _65UserAdapter {

    private Activity activity;

    private String[] supportedMethods = {"login", "exit", "logout"};


    public leidianUser(Activity ctx) {
        activity = ctx;
        // Constructing this object starts SDK initialisation with the framework's SDKParams, so it
        // must exist before login or exit is called.
        leidianSDK.getInstance().initSDK(ctx, _65SDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String what) {
        // Returns false for every method name.
        return false;
    }

    @Override
    public String get65Uid() {
        return null;
    }

    @Override
    public void login() {
        leidianSDK.getInstance().login(activity);
    }

    @Override
    public void switchLogin() {
        leidianSDK.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        leidianSDK.getInstance().logout(activity);
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        leidianSDK.getInstance().submitExtraData(extraData);
    }

    @Override
    public void exit() {
        leidianSDK.getInstance().exit();
    }
}
