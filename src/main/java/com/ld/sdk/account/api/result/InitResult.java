/*
 * Initialization values from the server, each held as an int.
 */
package com.ld.sdk.account.api.result;

public class InitResult {
    public int ispaylimit;
    public int isRealAuth;
    public int isCoupon;
    public int isOnlineNet;
    public int ldStoreGameId;
}
