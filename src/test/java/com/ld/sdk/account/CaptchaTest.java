/*
 * Drives a login through the captcha that the server stub asks for after three wrong passwords,
 * reading the arithmetic question off the dialog and typing the answer. The @Before method makes
 * the failures, loginAskingCaptcha starts a real login and waits for the dialog, and answer()
 * reads it, so tests must call them in that order. A right answer is expected to log in and reset
 * the manager's verify flags and captcha id; a wrong answer or a cancel ends the login with an
 * error.
 */
package com.ld.sdk.account;

import android.app.Activity;
import android.widget.TextView;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.entry.info.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testkit.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Repeated wrong passwords make the stand-in ask for a captcha, which the login's resend answers.
 */
public class CaptchaTest extends SdkTestBase {
    /**
     * The user made fresh for each test; both the failed logins and the captcha login use its
     * userName.
     */
    private Session session;

    @Before
    public void threeWrongPasswords() {
        init(Robolectric.buildActivity(Activity.class).setup().get());
        session = newUser();
        // Exactly three failures are made, and the tests rely on this count being enough for the
        // next login to demand a captcha.
        for (int i = 0; i < 3; i++) {
            assertEquals("密码错误", login("account", session.userName, "wrong1", null).desc);
        }
    }

    /** Starts a login that waits for the captcha, and waits for the captcha to show. */
    private Got loginAskingCaptcha() {
        Got got = new Got();
        // The right password is given, so only the captcha stands between this call and success;
        // got is filled once the login ends.
        AccountMgr.getInstance().login(loginInfo("account", session.userName, "secret1", null), got::set);
        // The login has not finished when the dialog shows, so the test waits for a window on top
        // before touching it.
        await(() -> screen.top() != null);
        return got;
    }

    private String answer() {
        // The question is split on spaces and tokens 0 and 2 are added, whatever the middle token
        // is; for example "3 + 4" gives "7", and any other layout throws.
        String[] question = ((TextView) screen.top().findViewById(android.R.id.message)).getText().toString().split(" ");
        return String.valueOf(Integer.parseInt(question[0]) + Integer.parseInt(question[2]));
    }

    @Test
    public void aRefreshedChallengeAnsweredRightLogsIn() {
        // The toast helper is checked apart from the login: its text is the latest toast straight
        // after the call.
        AccountMgr.getInstance().verifyShowToast("请先完成验证");
        assertEquals("请先完成验证", ShadowToast.getTextOfLatestToast());
        Got got = loginAskingCaptcha();
        screen.press("刷新");
        // the first challenge is gone at the stand-in: only the refreshed one can log in
        screen.settle(300, null);
        screen.type(1, answer());
        screen.press("提交");
        // 1000 is success; after it the dialog must be closed and the captcha state cleared, so a
        // later login does not carry a stale id.
        assertEquals(1000, await(got).code);
        assertNull(screen.top());
        assertFalse(AccountMgr.getInstance().isVerifyInputSuccess);
        assertEquals("", AccountMgr.getInstance().mCaptchaId);
    }

    @Test
    public void aWrongAnswerGivesTheServersMessageAndCancelEndsTheLogin() {
        Got wrong = loginAskingCaptcha();
        // Appending a digit makes the answer wrong whatever the sum, e.g. 7 becomes 71.
        screen.type(1, answer() + "1");
        screen.press("提交");
        // The server's message reaches the callback, and the dialog still closes.
        assertEquals("验证码错误", await(wrong).desc);
        assertNull(screen.top());

        Got cancelled = loginAskingCaptcha();
        screen.press("取消");
        // Cancel fails the login with 1001 and a fixed prompt, yet the session from newUser stays
        // current and the cancel flag is reset.
        assertEquals(1001, await(cancelled).code);
        assertEquals("请完成安全验证", cancelled.desc);
        assertEquals(session.sessionId, AccountMgr.getInstance().getUserId());
        assertFalse(AccountMgr.getInstance().isVerifyInputCancel);
    }
}
