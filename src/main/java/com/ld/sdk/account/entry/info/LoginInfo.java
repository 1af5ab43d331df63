package com.ld.sdk.account.entry.info;

/**
 * VerifyDesc.checkLogin decides which of these must be filled, based on loginmode.
 */
public class LoginInfo {
    /** account, phone, auto, qrcode, qq or wechat */
    public String loginmode;
    /** the account name, or the phone number for phone login */
    public String username;
    public String password;
    /** the SMS code, saved token, QR code or open id of the other modes */
    public String auth;
    public String appid;
    public String nickname;
    public String portraiturl;
    public String outopenid;
    public String bindPhone;
    public String bindPhoneAuth;
}
