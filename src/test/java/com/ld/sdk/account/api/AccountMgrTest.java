/*
 * Covers AccountMgr's flows that go through ApiRequester to the account server stub: init and its
 * server sid, account, phone, QR-code and QQ/WeChat logins, registration, logout broadcasts,
 * voiding, phone binding with SMS codes, profile changes, game entry, trusted devices, risk and
 * face checks, and the mapping of raw login JSON to result codes. Each test starts from a fresh
 * init; newPhone makes numbers unlikely to collide, sms asks for a code and reads it back from the
 * stub, and request and value turn listener calls into blocking results. Most calls report success
 * as 1000 and failure as 1001, but some pass other codes through, such as 0 for entry_game and 1
 * for verifyIdCard.
 */
package com.ld.sdk.account.api;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.internal.LinkedTreeMap;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.api.result.BubbleBean;
import com.ld.sdk.account.api.result.CheckRiskBean;
import com.ld.sdk.account.api.result.CheckThirdAccountBean;
import com.ld.sdk.account.api.result.GetFaceAuthResultBean;
import com.ld.sdk.account.api.result.RequestFaceAuthBean;
import com.ld.sdk.account.api.result.TrustDeviceBean;
import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.GameInfo;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.QQWXLoginInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.RequestCallback;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.account.listener.VerifyCodeCallback;
import com.ld.sdk.common.tools.pref.UserPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import testkit.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * AccountMgr's calls through ApiRequester to the account server stand-in.
 */
public class AccountMgrTest extends SdkTestBase {
    /**
     * Added to the clock so numbers made in the same microsecond still differ; static so it keeps
     * counting across test instances.
     */
    private static int phoneCounter;
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountMgr mgr;

    @Before
    public void initSdk() {
        init(app);
        mgr = AccountMgr.getInstance();
    }

    private static String newPhone() {
        // Gives "139" plus eight digits: microseconds plus the counter, modulo 100000000 and
        // zero-padded, e.g. 12345678901 with counter 0 gives "13945678901".
        return String.format("139%08d", (System.nanoTime() / 1000 + phoneCounter++) % 100000000);
    }

    /** Sends a code of that type to the phone and gives what the phone receives. */
    private String sms(String phone, VerifyCodeType type) {
        Got got = new Got();
        // The cast picks the RequestListener overload of waitCode; the send must succeed with 1000
        // before the stub can be asked for the code.
        mgr.waitCode(phone, type, (RequestListener) got::set);
        assertEquals(1000, await(got).code);
        return server.getSmsCode(phone, typeName(type));
    }

    /**
     * Maps each code type to the name the stub files its SMS codes under; every type not listed,
     * such as both login types used here, falls to "login".
     */
    private static String typeName(VerifyCodeType type) {
        switch (type) {
            case TYPE_BANG_PHONE_CODE:
                return "bindphone";
            case TYPE_FIND_PASSWORD_CODE:
                return "pwd";
            case TYPE_UNBIND_PHONE_CODE:
                return "modifyphone";
            case TYPE_LOGOFF_ACCOUNT:
                return "cancel";
            default:
                return "login";
        }
    }

    /**
     * Sets only phone and verify code; callers add password or newPhone as their flow needs.
     */
    private AccountInfo phoneInfo(String phone, String code) {
        AccountInfo info = new AccountInfo();
        info.phone = phone;
        info.verifyCode = code;
        return info;
    }

    /**
     * Blocks until the listener fires and returns the filled Got.
     */
    private Got request(Consumer<RequestListener> call) {
        Got got = new Got();
        call.accept(got::set);
        return await(got);
    }

    private <T> T value(Consumer<RequestCallback<T>> call) {
        Got got = new Got();
        call.accept(got::value);
        @SuppressWarnings("unchecked") T value = (T) await(got).value;
        return value;
    }

    @Test
    public void initSavesTheServerSidAndAnswersQueuedListenersOnce() throws Exception {
        // init has already stored a server sid and persisted it under the device preference key
        // serverSid.
        assertNotNull(mgr.getServerSid());
        assertEquals(mgr.getServerSid(), UserPreference.getDevicePreference().getPrefString(app, "serverSid"));

        restartProcess();
        // requests signed with another key are refused, and that caller is answered only once
        InitInfo forged = initInfo();
        forged.appSecret = "not-the-key";
        List<Integer> refused = new ArrayList<>();
        AccountMgr.getInstance().init(app, forged, (code, desc) -> refused.add(code));
        // The refused init must finish before the good ones start, so its 1001 cannot be mixed up
        // with their answers.
        await(() -> !refused.isEmpty());
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        // Two good inits are made back to back; each listener must be answered exactly once with
        // 1000, and the refused one not again.
        AccountMgr.getInstance().init(app, initInfo(), (code, desc) -> first.add(code));
        AccountMgr.getInstance().init(app, initInfo(), (code, desc) -> second.add(code));
        // Settle gives late duplicate answers 500 ms to show up before the lists are compared.
        screen.settle(500, null);
        assertEquals(List.of(1000), first);
        assertEquals(List.of(1000), second);
        assertEquals(List.of(1001), refused);
    }

    @Test
    public void accountAutoAndWrongPasswordLogins() {
        Session session = newUser();
        assertTrue(mgr.isLogin());
        // loginWay 1 marks an account login here; phone logins give 2 and QR logins 5.
        assertEquals(1, session.loginWay);
        assertEquals(session.sign, mgr.getUserToken());
        // Auto login uses the saved loginInfo instead of a password and still reports loginWay 1.
        Got auto = login("auto", session.userName, null, session.loginInfo);
        assertEquals(1000, auto.code);
        assertEquals(1, ((Session) auto.value).loginWay);
        Got wrong = login("account", session.userName, "secret9", null);
        // A wrong password fails with 1001, and the server message is both desc and the session's
        // errorMessage.
        assertEquals(1001, wrong.code);
        assertEquals("密码错误", wrong.desc);
        assertEquals("密码错误", ((Session) wrong.value).errorMessage);
    }

    @Test
    public void phoneLoginWithItsSmsCode() {
        String phone = newPhone();
        // A code is tried before any was sent, and fails with 1001.
        Got wrong = login("phone", phone, null, "000000");
        assertEquals(1001, wrong.code);
        String code = sms(phone, VerifyCodeType.TYPE_USER_GET_PHONE_LOGIN_VERIFY_SMS);
        Got got = login("phone", phone, null, code);
        assertEquals(1000, got.code);
        assertEquals(2, ((Session) got.value).loginWay);
        assertEquals(phone, ((Session) got.value).mobile);
    }

    @Test
    public void qrCodeLoginPassesTheRawCodesUntilConfirmed() {
        newUser();
        String user = mgr.getUserId();
        // getLoginQRCode gives the code in desc; that raw code is then passed unchanged to each
        // scan, verify and login call.
        String code = (String) request(mgr::getLoginQRCode).desc;
        // Polling login answers 1011 before a scan, 1012 after the scan until verified, then 1000.
        assertEquals(1011, login("qrcode", null, null, code).code);
        assertEquals(1000, request(l -> mgr.loginQRcodeScan(code, l)).code);
        assertEquals(1012, login("qrcode", null, null, code).code);
        assertEquals(1000, request(l -> mgr.loginQRcodeVerify(code, l)).code);
        Got got = login("qrcode", null, null, code);
        assertEquals(1000, got.code);
        assertEquals(5, ((Session) got.value).loginWay);
        // The user id after the QR login equals the one logged in before, which confirmed the
        // code.
        assertEquals(user, mgr.getUserId());

        String refused = (String) request(mgr::getLoginQRCode).desc;
        // Verify before a scan fails with 1001; after a scan, refusing succeeds and polling then
        // reports 1017.
        assertEquals(1001, request(l -> mgr.loginQRcodeVerify(refused, l)).code);
        assertEquals(1000, request(l -> mgr.loginQRcodeScan(refused, l)).code);
        assertEquals(1000, request(l -> mgr.loginQRcodeRefuse(refused, l)).code);
        assertEquals(1017, login("qrcode", null, null, refused).code);
    }

    @Test
    public void qqAndWechatLoginBindAndUnbind() {
        QQWXLoginInfo qq = new QQWXLoginInfo();
        qq.loginType = "qq";
        qq.openId = "qq" + newName();
        qq.nickName = "雷";
        Got got = new Got();
        mgr.qqWxLogin(qq, got::set);
        assertEquals(1000, await(got).code);
        // A first QQ login reports isbindwxqq 2 and the nickname given.
        assertEquals(2, ((Session) got.value).isbindwxqq);
        assertEquals("雷", ((Session) got.value).nickName);

        // Binding WeChat answers desc "3", unbinding QQ leaves isbindwxqq at 1, and rebinding QQ
        // answers "3" again.
        assertEquals("3", request(l -> mgr.bindWX("wx" + newName(), "access", l)).desc);
        assertEquals(1000, request(l -> mgr.unBindQQWX("qq", l)).code);
        assertEquals(1, mgr.getCurSession().isbindwxqq);
        assertEquals("3", request(l -> mgr.bindQQ(qq.openId, "access", "雷", l)).desc);

        newUser();
        // Under another new user the same QQ openId cannot be bound, and checkThirdAccount reports
        // it as existing.
        assertEquals(1001, request(l -> mgr.bindQQ(qq.openId, "access", "雷", l)).code);
        CheckThirdAccountBean third = value(c -> mgr.checkThirdAccount("qq", "", qq.openId, c));
        assertTrue(third.data.exist);
    }

    @Test
    public void registerRefusesTakenAndInvalidNames() {
        String name = newName();
        assertEquals(1000, register(name, "secret1").code);
        // A repeated name gets the server's taken-name message; a one-letter name gets 1004, the
        // code also seen for the phone "123".
        assertEquals("账号已存在", register(name, "secret1").desc);
        assertEquals(1004, register("a", "secret1").code);
    }

    @Test
    public void logoutPageTurnsOffAutoLoginAndBroadcastsItsKind() {
        List<Integer> codes = new ArrayList<>();
        // Collects the code extra of each ld_exit_login broadcast; RECEIVER_NOT_EXPORTED limits it
        // to broadcasts from this app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra("code", 0));
            }
        }, new IntentFilter("ld_exit_login"), Context.RECEIVER_NOT_EXPORTED);
        Session session = newUser();
        // Kind 2 logs out and turns auto-login off but keeps loginInfo; kind 90 also clears
        // loginInfo.
        mgr.logoutPage(2);
        assertFalse(mgr.isLogin());
        assertEquals(0, mgr.getCurSession().autoLogin);
        assertEquals(session.loginInfo, mgr.getCurSession().loginInfo);
        newUser();
        mgr.logoutPage(90);
        assertEquals("", mgr.getCurSession().loginInfo);
        newUser();
        mgr.logoutPage(89);
        // Settle lets queued broadcasts be delivered before the codes are compared.
        screen.settle(100, null);
        // Three logouts of kinds 2, 90 and 89 yield two broadcasts, both with code 2.
        assertEquals(List.of(2, 2), codes);
    }

    @Test
    public void voidingAnAccountAndTheCancelSmsCheck() {
        Session session = newUser();
        // After voiding, the right password gets the voided-account message instead of success.
        assertEquals(1000, request(mgr::tovoidUser).code);
        assertEquals("账号已注销", login("account", session.userName, "secret1", null).desc);

        String phone = newPhone();
        String code = sms(phone, VerifyCodeType.TYPE_LOGOFF_ACCOUNT);
        // A wrong code fails, then the real cancel code passes.
        assertEquals(1001, request(l -> mgr.cancelAccountVerify(phone, "000000", l)).code);
        assertEquals(1000, request(l -> mgr.cancelAccountVerify(phone, code, l)).code);
    }

    @Test
    public void phoneCodesBindModifyAndUnbind() {
        newUser();
        String phone = newPhone();
        Got withData = new Got();
        // With the VerifyCodeCallback overload the value is the countdown, given as the string
        // "60.0".
        mgr.waitCode(phone, VerifyCodeType.TYPE_BANG_PHONE_CODE, (VerifyCodeCallback) withData::set);
        assertEquals("60.0", ((String) await(withData).value));
        assertEquals(1004, request(l -> mgr.waitCode("123", VerifyCodeType.TYPE_BANG_PHONE_CODE, l)).code);

        assertEquals(1001, request(l -> mgr.bindPhone(phoneInfo(phone, "000000"), l)).code);
        // The first sent code is still valid after the failed try with 000000.
        String code = server.getSmsCode(phone, "bindphone");
        assertEquals(1000, request(l -> mgr.bindPhone(phoneInfo(phone, code), l)).code);
        assertTrue(mgr.isBindPhone());

        String newPhone = newPhone();
        // modifyPhone takes the old phone plus a code sent to the new one, with newPhone set on
        // the same AccountInfo.
        AccountInfo modify = phoneInfo(phone, sms(newPhone, VerifyCodeType.TYPE_BANG_PHONE_CODE));
        modify.newPhone = newPhone;
        assertEquals(1000, request(l -> mgr.modifyPhone(modify, l)).code);
        assertEquals(newPhone, mgr.getCurSession().mobile);

        String smsCode = sms(newPhone, VerifyCodeType.TYPE_UNBIND_PHONE_CODE);
        assertEquals(1000, request(l -> mgr.unBindPhone(phoneInfo(newPhone, smsCode), l)).code);
        String loginCode = sms(newPhone, VerifyCodeType.TYPE_USER_GET_VERIFY_SMS_PHONE);
        // smsVerify accepts a code once: the same code fails the second time.
        assertEquals(1000, request(l -> mgr.smsVerify(newPhone, loginCode, VerifyCodeType.TYPE_USER_GET_VERIFY_SMS_PHONE, l)).code);
        assertEquals(1001, request(l -> mgr.smsVerify(newPhone, loginCode, VerifyCodeType.TYPE_USER_GET_VERIFY_SMS_PHONE, l)).code);
    }

    @Test
    public void idCardPasswordsAvatarAndNickname() throws Exception {
        Session session = newUser();
        AccountInfo card = new AccountInfo();
        card.card = "11010519491231002X";
        card.realName = "张三";
        // verifyIdCard reports 1 on success, not 1000, and marks the session adult.
        assertEquals(1, request(l -> mgr.verifyIdCard(card, l)).code);
        assertTrue(mgr.getCurSession().isAdult);

        AccountInfo pwd = new AccountInfo();
        pwd.oldPassword = "secret9";
        pwd.password = "secret2";
        pwd.confirmNewPwd = "secret2";
        // The old password is checked first; the same object is then retried with the right one.
        assertEquals("原密码错误", request(l -> mgr.modifyPwdByOldPwd(pwd, l)).desc);
        pwd.oldPassword = "secret1";
        assertEquals(1000, request(l -> mgr.modifyPwdByOldPwd(pwd, l)).code);
        assertEquals(1000, login("account", session.userName, "secret2", null).code);
        // isAdult survives a fresh login with the new password.
        assertTrue(mgr.getCurSession().isAdult);

        String phone = newPhone();
        // The phone is bound before findPassword uses a code from a separate find-password SMS.
        AccountInfo bind = phoneInfo(phone, sms(phone, VerifyCodeType.TYPE_BANG_PHONE_CODE));
        assertEquals(1000, request(l -> mgr.bindPhone(bind, l)).code);
        AccountInfo reset = phoneInfo(phone, sms(phone, VerifyCodeType.TYPE_FIND_PASSWORD_CODE));
        reset.password = "secret3";
        assertEquals(1000, request(l -> mgr.findPassword(reset, l)).code);
        assertEquals(1000, login("account", session.userName, "secret3", null).code);

        assertEquals(1000, request(l -> mgr.uploadPortrait("http://127.0.0.1/a.png", l)).code);
        AccountInfo nick = new AccountInfo();
        nick.nickName = "雷电";
        assertEquals(1000, request(l -> mgr.updateNickName(nick, l)).code);
        restartProcess();
        init(app);
        // After restart and init, the session still carries the new avatar URL and nickname.
        assertEquals("http://127.0.0.1/a.png", AccountMgr.getInstance().getCurSession().avatarUrl);
        assertEquals("雷电", AccountMgr.getInstance().getCurSession().nickName);
    }

    @Test
    public void enterGamePlayTimeAndGeneratedName() throws Exception {
        newUser();
        GameInfo role = new GameInfo();
        role.serverId = "1";
        role.roleName = "Alice";
        // entry_game reports 0 on success, and the stub records the role name under the user's id.
        assertEquals(0, request(l -> mgr.entry_game(role, l)).code);
        assertEquals("Alice", server.getRole(mgr.getUserId()).get("rolename"));
        // Sleeping over a second makes getPlayTime, whose seconds land in code, report at least 1.
        Thread.sleep(1100);
        Got time = new Got();
        mgr.getPlayTime(seconds -> time.set(seconds, null));
        assertTrue(await(time).code >= 1);
        Got name = request(mgr::generateUsername);
        assertEquals(0, name.code);
        // generateUsername answers 0 with the name in desc, starting with "ld".
        assertTrue(name.desc.startsWith("ld"));
    }

    @Test
    public void trustedDevicesAndDeviceId() {
        newUser();
        // The id from DeviceInfo is this device's key in the trust-device map, where it is named
        // Android.
        String device = DeviceInfo.getDeviceId(app);
        LinkedTreeMap<String, TrustDeviceBean> devices = value(mgr::getTrustDevice);
        assertEquals("Android", devices.get(device).deviceName);
        assertEquals(1000, request(l -> mgr.delTrustDevice(device, l)).code);
        assertTrue(((LinkedTreeMap<?, ?>) value(mgr::getTrustDevice)).isEmpty());
        // Deleting an already deleted device fails with 1001.
        assertEquals(1001, request(l -> mgr.delTrustDevice(device, l)).code);

        // getNewDeviceId joins the device id and the server sid with a comma.
        assertEquals(device + "," + mgr.getServerSid(), mgr.getNewDeviceId());
    }

    @Test
    public void bubbleRiskAndFaceAuth() {
        newUser();
        BubbleBean bubble = value(mgr::getBubble);
        assertEquals(2, bubble.count);
        ApiResponse<CheckRiskBean> risk = value(mgr::checkRisk);
        assertEquals("none", risk.data.action);
        ApiResponse<RequestFaceAuthBean> face = value(c -> mgr.requestFaceAuth("face1", c));
        assertEquals("face1", face.data.certifyId);
        ApiResponse<GetFaceAuthResultBean> result = value(c -> mgr.getFaceAuthResult("face1", c));
        assertFalse(result.data.passed);
        ApiResponse<GetFaceAuthResultBean> missing = value(c -> mgr.getFaceAuthResult("face2", c));
        // An unknown certify id comes back as code 1018 inside the response rather than as a
        // missing value.
        assertEquals(1018, missing.code);
    }

    /**
     * Feeds raw login JSON to setLoginResult without any request, so server codes can be mapped
     * directly.
     */
    private Got loginResult(String json) {
        Got got = new Got();
        mgr.setLoginResult(json, got::set);
        return got;
    }

    @Test
    public void loginResultMapsTheServerCodes() {
        Got sms = loginResult("{\"code\":12,\"message\":\"m\",\"data\":{\"uid\":\"901\",\"phone\":\"13900000000\"}}");
        // Server code 12 maps to 3004 and keeps the phone as the session's mobile.
        assertEquals(3004, sms.code);
        assertEquals("13900000000", ((Session) sms.value).mobile);
        Got locked = loginResult("{\"code\":1002,\"message\":\"锁定\",\"msgTitle\":\"提示\"}");
        // 1002 maps to 1006, carrying msgTitle as errorTitle.
        assertEquals(1006, locked.code);
        assertEquals("提示", ((Session) locked.value).errorTitle);
        Got verify = loginResult("{\"code\":27,\"message\":\"ok\",\"data\":{\"uid\":\"902\",\"username\":\"u902\"}}");
        assertEquals(1000, verify.code);
        // Codes 27 and 31 still succeed, setting isForceVerifyCardId and isShowNotice.
        assertTrue(((Session) verify.value).isForceVerifyCardId);
        Got notice = loginResult("{\"code\":31,\"message\":\"ok\",\"data\":{\"uid\":\"903\",\"username\":\"u903\"}}");
        assertTrue(((Session) notice.value).isShowNotice);
        // An unknown code with no message gives the parse-error text, code 0 the network-error
        // text, and an unknown code with a message 1001.
        assertEquals("数据解析异常", loginResult("{\"code\":5}").desc);
        assertEquals("网络异常！", loginResult("{\"code\":0}").desc);
        assertEquals(1001, loginResult("{\"code\":5,\"message\":\"x\"}").code);
    }
}
