/*
 * A birthday string and an isBirthday flag.
 */
package com.ld.sdk.account.entry.info;

public class UserBirthdayInfo {
    public String birthday;
    public boolean isBirthday;
}
