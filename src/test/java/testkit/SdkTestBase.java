package testkit;

import android.content.Context;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.entry.info.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.AccountServerStub;
import standin.GameConsole;
import standin.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-ins and gives each test a fresh process' singletons over a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String API_URL = "http://127.0.0.1:" + AccountServerStub.PORT + "/api/";
    protected static final String APP_KEY = "ld2001secret";
    private static int nameCounter;
    protected AccountServerStub server;
    protected final Screen screen = new Screen();

    /** What a callback gave: its code, text and value, once it came. */
    public static class Got {
        public volatile boolean done;
        public int code;
        public String desc;
        public Object value;

        public void set(int code, String desc, Object value) {
            this.code = code;
            this.desc = desc;
            this.value = value;
            done = true;
        }

        public void set(int code, String desc) {
            set(code, desc, null);
        }

        public void value(Object value) {
            set(0, null, value);
        }
    }

    @Before
    public void startStandIns() throws Exception {
        server = AccountServerStub.start();
        restartProcess();
    }

    /** A new process over the same app data: the SDK's singletons start again. */
    protected static void restartProcess() throws Exception {
        GameConsole.restartProcess();
    }

    protected void await(BooleanSupplier condition) {
        screen.settle(10000, condition);
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected Got await(Got got) {
        await(() -> got.done);
        return got;
    }

    protected static String newName() {
        return "user" + System.nanoTime() % 100000000 + (nameCounter++);
    }

    protected static InitInfo initInfo() {
        InitInfo info = new InitInfo();
        info.appSecret = APP_KEY;
        info.apiUrl = API_URL;
        return info;
    }

    protected void init(Context context) {
        Got got = new Got();
        AccountMgr.getInstance().init(context, initInfo(), got::set);
        assertEquals(1000, await(got).code);
    }

    protected Got register(String name, String password) {
        AccountInfo info = new AccountInfo();
        info.userName = name;
        info.password = password;
        info.confirmNewPwd = password;
        Got got = new Got();
        AccountMgr.getInstance().registerAccount(info, got::set);
        return await(got);
    }

    protected static LoginInfo loginInfo(String mode, String username, String password, String auth) {
        LoginInfo info = new LoginInfo();
        info.loginmode = mode;
        info.username = username;
        info.password = password;
        info.auth = auth;
        return info;
    }

    protected Got login(String mode, String username, String password, String auth) {
        Got got = new Got();
        AccountMgr.getInstance().login(loginInfo(mode, username, password, auth), got::set);
        return await(got);
    }

    /** Registers a new account and logs in with it. */
    protected Session newUser() {
        String name = newName();
        assertEquals(1000, register(name, "secret1").code);
        Got got = login("account", name, "secret1", null);
        assertEquals(got.desc, 1000, got.code);
        return (Session) got.value;
    }
}
