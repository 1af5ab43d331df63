/*
 * Third-party login input: login type, open id, app id, profile, and optional phone binding with
 * its code.
 */
package com.ld.sdk.account.entry.info;

public class QQWXLoginInfo {
    public String loginType;
    public String openId;
    public String appId;
    public String nickName;
    public String portraitUrl;
    public String bindPhone;
    public String bindPhoneAuth;
}
