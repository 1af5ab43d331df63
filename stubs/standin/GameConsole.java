/*
 * The start: STAND-IN for the game and the person playing it. Starts the stand-in servers, then
 * the game Activity under Robolectric, then reads commands from standard input, one a line, and
 * prints every result the game gets, every toast, and the dialog on top on "show".
 * Run with JUnitCore (see README).
 */
package standin;

import android.view.View;

import com._65.sdk.PayParams;
import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import com._65.sdk.leidianSDK;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.AccountApi;
import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.db.UserDataBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private static final String HELP = "commands: login | pay PRICE ORDER_ID [PRODUCT] | role SERVER_ID ROLE_ID ROLE_NAME LEVEL | exit | quit"
            + " | restart | show | type N TEXT | press TEXT | float";

    /**
     * A new game process over the same app data and servers: the SDK's singletons start again.
     */
    public static void restartProcess() throws Exception {
        // Only these six singleton fields are cleared; unlike a real new process, every other
        // static field and any thread still running keep their state.
        forget(AccountMgr.class, AccountApi.class, UserDataBase.class, LdSdkManger.class, leidianSDK.class, _65SDK.class);
    }

    /** Drops the singletons of those classes. */
    public static void forget(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void run() throws Exception {
        AccountServerStub.start();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Screen screen = new Screen();
        System.out.println(HELP);
        screen.settle(600, null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            GameActivity activity = controller.get();
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "login":
                    _65SDK.getInstance().login();
                    break;
                case "pay": {
                    String[] args = rest.split("\\s+", 3);
                    PayParams params = new PayParams();
                    params.setPrice(Integer.parseInt(args[0]));
                    params.setOrderID(args[1]);
                    params.setProductId("1");
                    params.setProductName(args.length > 2 ? args[2] : null);
                    params.setExtension(args[1]);
                    _65SDK.getInstance().pay(params);
                    break;
                }
                case "role": {
                    String[] args = rest.split("\\s+", 4);
                    UserExtraData data = new UserExtraData();
                    data.setServerID(Integer.parseInt(args[0]));
                    data.setServerName("S" + args[0]);
                    data.setRoleID(args[1]);
                    data.setRoleName(args[2]);
                    data.setRoleLevel(args[3]);
                    data.setVipLevel("0");
                    _65SDK.getInstance().submitExtraData(data);
                    break;
                }
                case "exit":
                    _65SDK.getInstance().exit();
                    break;
                case "quit":
                    controller.pause().stop().destroy();
                    break;
                case "restart":
                    restartProcess();
                    controller = Robolectric.buildActivity(GameActivity.class).setup();
                    activity = controller.get();
                    break;
                case "show":
                    System.out.println(screen.describe());
                    break;
                case "type": {
                    String[] args = rest.split("\\s+", 2);
                    if (!screen.type(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "")) {
                        System.out.println(screen.top() == null ? "no dialog" : "no field " + args[0]);
                    }
                    break;
                }
                case "press":
                    if (!screen.press(rest)) {
                        System.out.println("nothing to press: " + rest);
                    }
                    break;
                case "float": {
                    View floatView = Screen.floatView(activity);
                    if (floatView == null) {
                        System.out.println("no float view");
                    } else {
                        floatView.performClick();
                    }
                    break;
                }
                default:
                    System.out.println(HELP);
            }
            screen.settle(600, null);
            if (activity.isFinishing() || ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("the game has finished");
                System.exit(0);
            }
        }
    }
}
