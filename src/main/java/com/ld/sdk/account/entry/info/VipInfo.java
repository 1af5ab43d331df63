/*
 * VIP level and its expiry time, as a string.
 */
package com.ld.sdk.account.entry.info;

public class VipInfo {
    public int vipLevel;
    public String expireTime;
}
