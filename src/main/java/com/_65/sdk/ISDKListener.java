package com._65.sdk;

/**
 * The game's listener: every result that the channel adapter reports through _65SDK.
 */
public interface ISDKListener {
    /**
     * AsynTaskDelegateBase sends code 4 for a login success and code 5 for a login failure.
     */
    void onResult(int code, String msg);
}
