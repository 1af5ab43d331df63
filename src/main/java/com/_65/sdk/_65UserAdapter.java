/*
 * Abstract contract for the user plug-in that _65SDK creates as leidianUser, which receives its
 * login, submitExtraData and exit calls.
 */
package com._65.sdk;

/**
 * 用户插件基类
 */
public abstract class _65UserAdapter {
    public abstract boolean isSupportMethod(String what);

    public abstract String get65Uid();

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout();

    public abstract void submitExtraData(UserExtraData extraData);

    public abstract void exit();
}
