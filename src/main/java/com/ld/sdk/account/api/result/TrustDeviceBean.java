/*
 * A trusted device: its name and last login time.
 */
package com.ld.sdk.account.api.result;

public class TrustDeviceBean {
    public String deviceName;
    public String lastLoginTime;
}
