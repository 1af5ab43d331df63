/*
 * Each user call picks a tag, path, reply type and key-value pairs and hands them to
 * AccountApi.request, which adds the common fields, signs and posts. Replies come back on the main
 * thread, null on failure. Calls that need only a result code go through call, which parses a
 * plain ApiResponse and uses the path as its tag, so they are cancelled by path. getSignHeader is
 * also what AccountApi.post uses to sign every request.
 */
package com.ld.sdk.account.api;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.api.result.BubbleBean;
import com.ld.sdk.account.api.result.CheckRiskBean;
import com.ld.sdk.account.api.result.CheckThirdAccountBean;
import com.ld.sdk.account.api.result.GetFaceAuthResultBean;
import com.ld.sdk.account.api.result.InitResult;
import com.ld.sdk.account.api.result.LoginResultInfo;
import com.ld.sdk.account.api.result.RequestFaceAuthBean;
import com.ld.sdk.account.api.result.ServerSidResult;
import com.ld.sdk.account.api.result.TrustDeviceBean;
import com.ld.sdk.account.api.result.UserResultInfo;
import com.ld.sdk.account.api.result.VerifyCardIdResultInfo;
import com.ld.sdk.account.bean.ManMachineVerifyBean;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.GameInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.listener.RequestCallback;

import static com.ld.sdk.account.api.AccountApi.reply;

/**
 * The account server's user calls, each sent through AccountApi's machinery.
 */
public class ApiRequester {
    private static final ApiRequester instance = new ApiRequester();

    public static ApiRequester getInstance() {
        return instance;
    }

    /**
     * Resolved on each use with AccountMgr's context; AccountApi keeps its first instance, so
     * later contexts are ignored.
     */
    private AccountApi api() {
        return AccountApi.getInstance(AccountMgr.getInstance().getContext());
    }

    /**
     * The value of the "sign" header for that body: the game id and the body's signature.
     */
    public String getSignHeader(String body) {
        // Game id "g" gives "g:" followed by the 32 hex digits of signBody.
        return api().getGameId() + ":" + api().signBody(body);
    }

    private void call(String path, RequestCallback callback, String... keyValues) {
        // The tag equals the path.
        api().request(path, path, ApiResponse.class, callback, keyValues);
    }

    public void requestServerSid(RequestCallback callback) {
        // Sends only the common fields.
        api().request("sid", "sdk/sid", reply(ServerSidResult.class), callback);
    }

    public void init(RequestCallback callback) {
        api().request("init", "sdk/init", reply(InitResult.class), callback);
    }

    public void login(LoginInfo info, RequestCallback callback) {
        // The "login" tag is the one AccountApi runs the captcha flow for. Unset fields are sent
        // as empty values, since send turns nulls into "".
        api().request("login", "user/login", LoginResultInfo.class, callback, "loginmode", info.loginmode, "username", info.username,
                "password", info.password, "auth", info.auth, "appid", info.appid, "nickname", info.nickname, "portraiturl", info.portraiturl,
                "outopenid", info.outopenid, "bindphone", info.bindPhone, "bindphoneauth", info.bindPhoneAuth);
    }

    public void register(AccountInfo info, RequestCallback callback) {
        api().request("register", "user/register", LoginResultInfo.class, callback, "username", info.userName, "password", info.password);
    }

    public void getUserInfo(String uid, String sign, RequestCallback callback) {
        // The sign argument is sent as "token".
        api().request("userInfo", "user/info", UserResultInfo.class, callback, "uid", uid, "token", sign);
    }

    public void logout(String uid, String token, RequestCallback callback) {
        call("user/logout", callback, "uid", uid, "token", token);
    }

    public void voidUser(String uid, String token, RequestCallback callback) {
        call("user/void", callback, "uid", uid, "token", token);
    }

    public void unBindThird(String uid, String token, String type, RequestCallback callback) {
        call("user/unbindthird", callback, "uid", uid, "token", token, "type", type);
    }

    public void bindQQ(String uid, String token, String openId, String accessToken, String nickName, RequestCallback callback) {
        call("user/bindqq", callback, "uid", uid, "token", token, "openid", openId, "accesstoken", accessToken, "nickname", nickName);
    }

    public void bindWX(String uid, String token, String openId, String accessToken, RequestCallback callback) {
        call("user/bindwx", callback, "uid", uid, "token", token, "openid", openId, "accesstoken", accessToken);
    }

    public void sendVerifyCode(String phone, String smsType, String uid, RequestCallback callback) {
        call("sms/send", callback, "phone", phone, "type", smsType, "uid", uid);
    }

    public void verifySms(String phone, String code, String smsType, RequestCallback callback) {
        call("sms/verify", callback, "phone", phone, "code", code, "type", smsType);
    }

    public void bindPhone(String uid, String phone, String code, RequestCallback callback) {
        call("user/bindphone", callback, "uid", uid, "phone", phone, "code", code);
    }

    public void modifyPhone(String uid, String token, String phone, String newPhone, String code, RequestCallback callback) {
        call("user/modifyphone", callback, "uid", uid, "token", token, "phone", phone, "newphone", newPhone, "code", code);
    }

    public void verifyIdCard(String uid, String card, String realName, RequestCallback callback) {
        api().request("idcard", "user/idcard", VerifyCardIdResultInfo.class, callback, "uid", uid, "card", card, "realname", realName);
    }

    public void modifyPwd(String uid, String token, String oldPassword, String password, RequestCallback callback) {
        call("user/modifypwd", callback, "uid", uid, "token", token, "oldpassword", oldPassword, "password", password);
    }

    public void resetPassword(String phone, String password, String code, RequestCallback callback) {
        call("user/resetpwd", callback, "phone", phone, "password", password, "code", code);
    }

    public void updateUserInfo(String avatarUrl, String nickName, String uid, String token, RequestCallback callback) {
        call("user/update", callback, "portraiturl", avatarUrl, "nickname", nickName, "uid", uid, "token", token);
    }

    public void enterGame(String uid, String sign, GameInfo info, RequestCallback callback) {
        // powerNum and vipLevel are turned into strings with + ""; the other game fields are
        // passed as they are, with nulls sent as "".
        call("game/enter", callback, "uid", uid, "token", sign, "serverid", info.serverId, "servername", info.serverName,
                "roleid", info.roleId, "rolename", info.roleName, "roletype", info.roleType, "level", info.level, "money", info.money,
                "partyname", info.partyName, "powernum", info.powerNum + "", "viplevel", info.vipLevel + "");
    }

    public void getLoginQRCode(RequestCallback callback) {
        call("qrcode/get", callback);
    }

    public void scanLoginQrCode(String uid, String token, String code, RequestCallback callback) {
        call("qrcode/scan", callback, "uid", uid, "token", token, "code", code);
    }

    public void verifyLoginQrCode(String uid, String token, String code, RequestCallback callback) {
        call("qrcode/verify", callback, "uid", uid, "token", token, "code", code);
    }

    public void refuseLoginQrCode(String uid, String token, String code, RequestCallback callback) {
        call("qrcode/refuse", callback, "uid", uid, "token", token, "code", code);
    }

    public void getPlayTime(String uid, RequestCallback callback) {
        // The reply's data is read as a plain string.
        api().request("playTime", "user/playtime", reply(String.class), callback, "uid", uid);
    }

    public void generateUsername(RequestCallback callback) {
        call("user/genname", callback);
    }

    public void getTrustDevices(String uid, String token, RequestCallback callback) {
        // The data is a JSON object keyed by strings, parsed into a map of TrustDeviceBean values.
        api().request("trustDevices", "device/trusted", reply(TypeToken.getParameterized(LinkedTreeMap.class, String.class, TrustDeviceBean.class).getType()),
                callback, "uid", uid, "token", token);
    }

    public void deleteTrustDevice(String uid, String token, String deviceId, RequestCallback callback) {
        call("device/untrust", callback, "uid", uid, "token", token, "deviceid", deviceId);
    }

    public void checkThirdAccount(String type, String appid, String openid, RequestCallback callback) {
        api().request("checkThird", "user/checkthird", CheckThirdAccountBean.class, callback, "type", type, "appid", appid, "openid", openid);
    }

    public void getBubble(String uid, String sign, RequestCallback callback) {
        api().request("bubble", "user/bubble", reply(BubbleBean.class), callback, "uid", uid, "token", sign);
    }

    public void checkRisk(String uid, String token, RequestCallback callback) {
        api().request("risk", "user/risk", reply(CheckRiskBean.class), callback, "uid", uid, "token", token);
    }

    public void requestFaceAuth(String uid, String token, String faceId, RequestCallback callback) {
        api().request("faceAuth", "face/request", reply(RequestFaceAuthBean.class), callback, "uid", uid, "token", token, "faceid", faceId);
    }

    public void getFaceAuthResult(String uid, String token, String faceId, RequestCallback callback) {
        api().request("faceResult", "face/result", reply(GetFaceAuthResultBean.class), callback, "uid", uid, "token", token, "faceid", faceId);
    }

    public void refreshCode(String captchaId, RequestCallback callback) {
        // The reply is parsed as ManMachineVerifyBean under the "captcha" tag.
        api().request("captcha", "captcha/refresh", ManMachineVerifyBean.class, callback, "captchaId", captchaId);
    }

    /**
     * Asks billing for the order's state; the reply's data is the trade type of a paid order.
     */
    public void payOrder(String uid, String token, LdPayInfo info, RequestCallback callback) {
        // The order fields are read from info; any null among them is sent as "".
        call("pay/order", callback, "uid", uid, "token", token, "orderid", info.orderId, "amount", info.amount,
                "productid", info.productId, "productname", info.productName, "roleid", info.roleId, "serverid", info.serverId);
    }
}
