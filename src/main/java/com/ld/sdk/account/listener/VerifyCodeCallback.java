/*
 * Reports a verification code request's code, description and data string.
 */
package com.ld.sdk.account.listener;

public interface VerifyCodeCallback {
    void callback(int code, String desc, String data);
}
