/*
 * Robolectric tests drive the game adapter end to end. The game activity starts, the player
 * answers the first prompt, and each outcome arrives as a string in game.results that begins with
 * a numeric code, for example "1 init success". Helpers build the activity, wait for a result,
 * fill the two-field form, and log in by registering a fresh account; most tests begin with that
 * login. screen, server, await, newName and restartProcess are inherited from SdkTestBase.
 */
package com.ld.sdk;

import android.content.Intent;

import com._65.sdk.PayParams;
import com._65.sdk.SDKParams;
import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;
import com._65.sdk.leidianSDK;
import com.ld.sdk.account.api.AccountMgr;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.AccountServerStub;
import standin.GameActivity;
import standin.GameConsole;
import standin.Screen;
import testkit.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The adapter's seven jobs, through the game stand-in, the real classes and the stand-in servers.
 */
public class AdapterJobsTest extends SdkTestBase {
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    /**
     * Runs after every test, so a security manager left behind by an unexpected exception cannot
     * block exits in later tests.
     */
    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    /**
     * Builds and shows the activity, then answers the first prompt: 同意 agrees, 拒绝 refuses.
     */
    private void start(boolean agree) {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        screen.press(agree ? "同意" : "拒绝");
    }

    private void awaitResult(String result) {
        // Waits for the exact result string; a partial match does not count.
        await(() -> game.results.contains(result));
    }

    private void awaitLogin() {
        // Any result with code 4 counts as a login, and results are cleared so later waits see
        // only new entries.
        await(() -> game.results.stream().anyMatch(r -> r.startsWith("4 ")));
        game.results.clear();
    }

    private void submitForm(String name, String password, String button) {
        // Field 1 takes the account name and field 2 the password.
        screen.type(1, name);
        screen.type(2, password);
        screen.press(button);
    }

    /** Starts the game and logs in through the login view with a new account; returns its name. */
    private String loginNewAccount() {
        start(true);
        awaitResult("1 init success");
        _65SDK.getInstance().login();
        String name = newName();
        // 注册 registers the new name with password secret1, which the tests later reuse to log in
        // again.
        submitForm(name, "secret1", "注册");
        awaitLogin();
        return name;
    }

    private void pay(String orderId) {
        PayParams params = new PayParams();
        // A price of 6 shows as 6.00元 in the charge view, which the pay test waits for.
        params.setPrice(6);
        params.setOrderID(orderId);
        params.setProductId("1");
        params.setProductName("钻石");
        params.setExtension(orderId);
        _65SDK.getInstance().pay(params);
    }

    @Test
    public void initAgreeGivesOneAnEmptyAppKeyTwoRefuseEndsTheProcess() throws Exception {
        start(true);
        awaitResult("1 init success");

        GameConsole.forget(AccountMgr.class);
        Properties properties = new Properties();
        properties.setProperty("AppID", "2001");
        // An empty AppKey makes the second init report code 2.
        properties.setProperty("AppKey", "");
        leidianSDK.getInstance().initSDK(game, new SDKParams(properties));
        screen.press("同意");
        awaitResult("2 init failed");

        // Refusing at start finishes the activity and kills the process.
        start(false);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void loginRegistersRefusesAWrongPasswordAndShowsTheFloatView() {
        String name = loginNewAccount();
        // After login the float view is attached and no dialog is on top.
        assertNotNull(Screen.floatView(game));
        assertNull(screen.top());

        Screen.floatView(game).performClick();
        // Logging out from the float view reports both 35 and 8.
        screen.press("退出登录");
        awaitResult("35 logout success");
        assertTrue(game.results.contains("8 logout success"));

        _65SDK.getInstance().login();
        submitForm(name, "wrong1", "登录");
        // A wrong password gives code 5 and a 密码错误 toast, and leaves the login form open.
        awaitResult("5 登录失败");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.describe().contains("雷电账号登录"));
        submitForm(name, "secret1", "登录");
        awaitLogin();
        assertNull(screen.top());

        // a game server that refuses the login check: the saved session logs in, the game gets 5
        Properties properties = new Properties();
        properties.setProperty("AppID", "2001");
        properties.setProperty("AppKey", APP_KEY);
        // The login URL points at closed.php on the local account server, so the game-side login
        // check fails.
        properties.setProperty("loginUrl", "http://127.0.0.1:" + AccountServerStub.PORT + "/game/closed.php");
        leidianSDK.getInstance().initSDK(game, new SDKParams(properties));
        screen.press("同意");
        awaitResult("1 init success");
        _65SDK.getInstance().login();
        awaitResult("5 登录失败");
        assertNull(screen.top());
    }

    @Test
    public void autoLoginAfterARestartSkipsTheForm() throws Exception {
        loginNewAccount();
        // The restart drops in-memory state, so this login can only come from the stored session.
        restartProcess();
        start(true);
        awaitResult("1 init success");
        _65SDK.getInstance().login();
        awaitLogin();
        assertNull(screen.top());
    }

    @Test
    public void floatViewCancelsTheAccountAndExitsTheGame() {
        String name = loginNewAccount();
        Screen.floatView(game).performClick();
        // Cancelling the account logs out with 35; logging in with that name afterwards fails with
        // 账号已注销.
        screen.press("注销账号");
        awaitResult("35 logout success");
        _65SDK.getInstance().login();
        // Waits for the login form to appear before typing into it.
        await(() -> screen.top() != null);
        submitForm(name, "secret1", "登录");
        awaitResult("5 登录失败");
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());

        // The same form still registers a different, fresh account.
        submitForm(newName(), "secret1", "注册");
        awaitLogin();
        Screen.floatView(game).performClick();
        screen.press("退出游戏");
        await(() -> game.isFinishing());
    }

    @Test
    public void payChecksCreatesTheOrderAndReportsTheChargeViewsOutcome() {
        start(true);
        awaitResult("1 init success");
        pay("before-login");
        // Paying before login is refused with a toast, and no charge view opens.
        await(() -> "当前已经禁止支付,请联系客服".equals(ShadowToast.getTextOfLatestToast()));

        _65SDK.getInstance().login();
        submitForm(newName(), "secret1", "注册");
        awaitLogin();
        // Order ids drive the outcome: an unpaid order fails with 11, cancelling gives 33, and an
        // order marked by setPaid succeeds with 10.
        pay("unpaid");
        await(() -> screen.describe().contains("6.00元"));
        screen.press("支付");
        awaitResult("11 支付失败");
        pay("cancelled");
        await(() -> screen.describe().contains("6.00元"));
        screen.press("取消");
        awaitResult("33 支付失败");
        server.setPaid("paid", "ldbit");
        pay("paid");
        await(() -> screen.describe().contains("6.00元"));
        screen.press("支付");
        awaitResult("10 支付成功");
        // Reusing the paid order id makes order creation fail with a toast.
        pay("paid");
        await(() -> "创建订单失败,请重新下单".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void roleDataGoesToTheGameServerAndEntersTheGame() {
        loginNewAccount();
        UserExtraData data = new UserExtraData();
        data.setServerID(3);
        data.setServerName("三服");
        data.setRoleID("role-1");
        data.setRoleName("Alice");
        data.setRoleLevel("12");
        _65SDK.getInstance().submitExtraData(data);
        // The role reaches both servers: the game server keyed by role id, the account server
        // keyed by user id.
        await(() -> server.game.getRole("role-1") != null);
        await(() -> server.getRole(AccountMgr.getInstance().getUserId()).containsKey("rolename"));
        assertEquals("Alice", server.getRole(AccountMgr.getInstance().getUserId()).get("rolename"));
        // Server id 3 arrives as the string "3".
        assertEquals("3", server.game.getRole("role-1").get("serverid"));
    }

    @Test
    public void exitViewCancelKeepsTheGameConfirmFinishesIt() {
        start(true);
        awaitResult("1 init success");
        // 取消 in the exit view keeps the activity running; 退出 then finishes it.
        _65SDK.getInstance().exit();
        screen.press("取消");
        assertFalse(game.isFinishing());
        _65SDK.getInstance().exit();
        screen.press("退出");
        assertTrue(game.isFinishing());
    }

    @Test
    public void destroyingTheActivityHidesTheFloatViewReleasesAndEnds() {
        loginNewAccount();
        List<Integer> exits = new ArrayList<>();
        // Intercepts System.exit by recording the status and throwing, so the test JVM keeps
        // running; every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            controller.pause().stop().destroy();
        } catch (SecurityException expected) {
            // the adapter ends the process after releasing
        }
        System.setSecurityManager(null);
        // Exactly one exit is expected, with status 0.
        assertEquals(List.of(0), exits);
        assertNull(Screen.floatView(game));
        // After release, a logout broadcast with code 2 must add no result, which shows its
        // receiver is gone.
        game.sendBroadcast(new Intent("ld_exit_login").setPackage(game.getPackageName()).putExtra("code", 2));
        // Lets queued work run before the results are checked.
        screen.settle(200, null);
        assertTrue(game.results.isEmpty());
    }
}
