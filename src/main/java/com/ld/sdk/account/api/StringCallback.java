/*
 * Hands one raw string response to the caller in one call.
 */
package com.ld.sdk.account.api;

public interface StringCallback {
    void callback(String response);
}
