package com.ld.sdk.account.api;

import android.app.Application;
import android.content.Context;

import com.ld.sdk.account.db.UserDataBase;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testkit.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Saved sessions, init's id and channel resolution, and the input rules.
 */
public class AccountStoreTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedSessionIsFoundAgainAfterARestart() throws Exception {
        init(app);
        Session before = new Session();
        before.userName = "old01";
        AccountFileSystem.getInstance().syncSaveUserData(app, before);
        // saved before a reboot, when the device's clock since boot had run further than it has now
        UserDataBase.getInstance(app).getWritableDatabase().execSQL("UPDATE session SET saved = ?", new Object[]{Long.MAX_VALUE / 2});
        Session session = new Session();
        session.userName = "saved01";
        session.sessionId = "42";
        session.loginWay = 2;
        AccountFileSystem.getInstance().syncSaveUserData(app, session);

        restartProcess();
        init(app);
        assertEquals("42", AccountMgr.getInstance().getCurSession().sessionId);
        assertEquals("42", Session.getSession(app, "saved01").sessionId);
        assertEquals(null, Session.getSession(app, "other").sessionId);
        List<PublicUserInfo> users = AccountFileSystem.getInstance().getUserAccountList(app);
        assertEquals("saved01", users.get(0).username);
        assertEquals(2, users.get(0).login_way);
    }

    private AccountMgr initWith(InitInfo info) {
        Got got = new Got();
        AccountMgr.getInstance().init(app, info, got::set);
        assertEquals(1000, await(got).code);
        return AccountMgr.getInstance();
    }

    @Test
    public void initTakesTheParamIdsOnlyWithAutoInitElseTheMetaData() throws Exception {
        InitInfo info = initInfo();
        info.gameId = "2001";
        info.channel = "7";
        info.sunChannel = "8";
        AccountMgr mgr = initWith(info);
        assertEquals("100", mgr.getChannelId());
        assertEquals("101", mgr.getSunChannelId());

        restartProcess();
        info.isAutoInit = true;
        mgr = initWith(info);
        assertEquals("7", mgr.getChannelId());
        assertEquals("8", mgr.getSunChannelId());
    }

    @Test
    public void aPackagedChannelOverridesTheIds() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("ld_channel", "300-400").commit();
        AccountMgr mgr = initWith(initInfo());
        assertEquals("2001", mgr.getGameId());
        assertEquals("300", mgr.getChannelId());
        assertEquals("400", mgr.getSunChannelId());

        mgr.modifyChannelId("500", "501");
        Got got = new Got();
        mgr.generateUsername(got::set);
        await(got);
        assertEquals("500", server.getLastRequest().get("channel"));
        assertEquals("501", server.getLastRequest().get("sunchannel"));
    }

    private static String checkLogin(String mode, String username, String password, String auth) {
        Got got = new Got();
        return VerifyDesc.checkLogin(loginInfo(mode, username, password, auth), got::set) ? "" : got.desc;
    }

    @Test
    public void loginRulesFollowTheMode() {
        assertEquals("请输入密码", checkLogin("account", "alice01", "", null));
        assertEquals("", checkLogin("account", "alice01", "secret1", null));
        assertEquals("请输入正确的手机号", checkLogin("phone", "2381234567", null, "123456"));
        assertEquals("验证码格式错误", checkLogin("phone", "13812345678", null, "12a"));
        assertEquals("授权信息为空", checkLogin("qq", null, null, ""));
    }

    @Test
    public void registerPhonePasswordAndIdCardRules() {
        assertEquals("账号为4-20位字母、数字或下划线", VerifyDesc.accountRegister("a!", "secret1", "secret1"));
        assertEquals("密码长度为6-20位", VerifyDesc.accountRegister("alice01", "123", "123"));
        assertEquals("两次输入的密码不一致", VerifyDesc.accountRegister("alice01", "secret1", "secret2"));
        assertEquals("请输入手机号", VerifyDesc.phoneValidation(""));
        assertEquals("请输入验证码", VerifyDesc.phoneAndCodePasswordValidation("13812345678", "secret1", ""));
        assertEquals("请输入正确的身份证号", VerifyDesc.verifyIdCard("110105194912310021", "张三"));
        assertEquals("请输入真实姓名", VerifyDesc.verifyIdCard("11010519491231002X", ""));
        assertEquals("", VerifyDesc.verifyIdCard("11010519491231002x", "张三"));
    }

    @Test
    public void theBooleanRulesTellTheUserThemselves() {
        assertFalse(VerifyDesc.passwordValidation(app, "secret1", "secret2"));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(VerifyDesc.nickNameValidation(app, " "));
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(VerifyDesc.nickNameValidation(app, "一二三四五六七八九十一二三四五六七"));
        assertTrue(VerifyDesc.nickNameValidation(app, "雷电"));
    }
}
