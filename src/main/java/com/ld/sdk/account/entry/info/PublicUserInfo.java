/*
 * A user name with the login_way number it used.
 */
package com.ld.sdk.account.entry.info;

public class PublicUserInfo {
    public String username;
    public int login_way;
}
