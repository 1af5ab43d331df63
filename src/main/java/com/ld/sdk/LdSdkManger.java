/*
 * Builds each account screen from AlertDialogs and plain views, sends each action to AccountMgr or
 * ApiRequester, and turns their replies into the game's callbacks; wherever a code is checked,
 * 1000 means success. The game asks for consent with checkUserEmpower, calls init, then
 * showLoginView, which registers a receiver so that the logout, cancellation and exit pages
 * started later from the float menu reach the same LoginCallBack. showChargeView and enterGame act
 * for the user logged in through AccountMgr, and DoRelease unregisters the receiver. The state
 * shared between calls is that receiver and the context it was registered on.
 */
package com.ld.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.api.ApiRequester;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.account.listener.RequestCallback;
import com.ld.sdk.account.listener.RequestListener;

import java.math.BigDecimal;

/**
 * The account SDK's facade for the game: consent, init, the login, float, charge and exit views,
 * entering the game and release.
 */
public class LdSdkManger {
    /**
     * Marks the float button so that hideFlowView can find it under the decor view, and a second
     * showFloatView replaces the button instead of adding another.
     */
    public static final String FLOAT_VIEW_TAG = "ld_float_view";
    /** the logoutPage kind that exits the game */
    private static final int LOGOUT_EXIT_GAME = 3;
    /**
     * Created on the first getInstance; the receiver fields below last as long as this object.
     */
    private static LdSdkManger instance;
    /**
     * The context the receiver was registered on; unregistering has to use that same context,
     * which is why it is kept.
     */
    private Context receiverContext;
    /**
     * Receiver bound to the latest login callback; null when none is registered.
     */
    private BroadcastReceiver exitReceiver;

    public static LdSdkManger getInstance() {
        if (instance == null) {
            instance = new LdSdkManger();
        }
        return instance;
    }

    /**
     * Consent dialog that shows the url in its message; it is not cancelable, so back cannot
     * dismiss it, and the callback gets true from the agree button or false from the refuse
     * button.
     */
    public void checkUserEmpower(Activity activity, String url, final UserEmpowerCallback callback) {
        new AlertDialog.Builder(activity).setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意第三方信息共享清单：" + url)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(false);
                    }
                })
                .show();
    }

    /**
     * Init with the ids that the game gives, at the account server of the app's LD_API_URL
     * meta-data.
     */
    public void init(Activity activity, LdInfo info, final InitCallBack callBack) {
        // Overwrites the caller's isAutoInit with true on every call.
        info.isAutoInit = true;
        try {
            // Reads LD_API_URL from the application's manifest meta-data; when there is no
            // meta-data bundle, metaData is null and the lookup throws, the error is printed, and
            // apiUrl keeps the value the caller set.
            info.apiUrl = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("LD_API_URL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountMgr.getInstance().init(activity, info, new RequestListener() {
            @Override
            public void callback(int code, String desc) {
                // Any code other than 1000 reports desc as the failure text.
                if (code == 1000) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail(desc);
                }
            }
        });
    }

    /**
     * A saved session with auto-login on and a token logs in without the form; otherwise, or
     * when that fails, the account form shows.
     */
    public void showLoginView(final Activity activity, final LoginCallBack callBack) {
        // Registers the receiver before any login attempt, replacing an earlier one, so logout
        // pages always reach this call's callback.
        registerExitReceiver(activity, callBack);
        Session saved = AccountMgr.getInstance().getCurSession();
        // Auto-login needs a saved session with autoLogin equal to 1 and a non-empty loginInfo;
        // e.g. autoLogin 0 or an empty loginInfo goes straight to the form.
        if (saved != null && saved.autoLogin == 1 && saved.loginInfo != null && !saved.loginInfo.isEmpty()) {
            LoginInfo info = new LoginInfo();
            // Sends the saved loginInfo as auth in "auto" mode, so no password is asked for.
            info.loginmode = "auto";
            info.username = saved.userName;
            info.auth = saved.loginInfo;
            AccountMgr.getInstance().login(info, new LoginListener() {
                @Override
                public void callback(int code, String desc, Session session) {
                    if (code == 1000) {
                        loginSuccess(callBack, session);
                    } else {
                        // A failed auto-login shows the error and falls back to the form without
                        // calling loginFail, so the game only hears about the later form attempts.
                        toast(activity, desc);
                        showLoginForm(activity, callBack);
                    }
                }
            });
            // Returning here keeps the form from showing while auto-login is still running.
            return;
        }
        showLoginForm(activity, callBack);
    }

    /**
     * Account and password fields in a dialog that is not cancelable; the buttons get null
     * listeners at build time and their real listeners after show, because getButton returns the
     * buttons only once the dialog is showing.
     */
    private void showLoginForm(final Activity activity, final LoginCallBack callBack) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(activity);
        account.setHint("账号");
        layout.addView(account);
        final EditText password = new EditText(activity);
        password.setHint("密码");
        // Masks the password while it is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(password);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("雷电账号登录").setView(layout).setCancelable(false)
                .setPositiveButton("登录", null)
                .setNeutralButton("注册", null)
                .show();
        // Both buttons keep the form open until a login succeeds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the fields as typed, empty ones included; there is no local check before
                // the request.
                login(activity, dialog, account.getText().toString(), password.getText().toString(), callBack);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers with the typed name and password, uses the password as its own
                // confirmation, and on a 1000 reply logs in with the same pair; a failure only
                // shows a toast and leaves the form open.
                final AccountInfo info = new AccountInfo();
                info.userName = account.getText().toString();
                info.password = password.getText().toString();
                info.confirmNewPwd = info.password;
                AccountMgr.getInstance().registerAccount(info, new RequestListener() {
                    @Override
                    public void callback(int code, String desc) {
                        if (code == 1000) {
                            login(activity, dialog, info.userName, info.password, callBack);
                        } else {
                            toast(activity, desc);
                        }
                    }
                });
            }
        });
    }

    /**
     * Account-mode login. Success closes the form and reports the user; failure shows a toast and
     * calls loginFail while the form stays open, so loginFail can fire once for each failed try.
     */
    private void login(final Activity activity, final AlertDialog form, String userName, String password, final LoginCallBack callBack) {
        LoginInfo info = new LoginInfo();
        info.loginmode = "account";
        info.username = userName;
        info.password = password;
        AccountMgr.getInstance().login(info, new LoginListener() {
            @Override
            public void callback(int code, String desc, Session session) {
                if (code == 1000) {
                    form.dismiss();
                    loginSuccess(callBack, session);
                } else {
                    toast(activity, desc);
                    callBack.loginFail(desc);
                }
            }
        });
    }

    /**
     * Takes the user id and token from AccountMgr rather than from the session, paired with the
     * session's timestamp.
     */
    private void loginSuccess(LoginCallBack callBack, Session session) {
        callBack.loginSuccess(AccountMgr.getInstance().getUserId(), session.timestamp, AccountMgr.getInstance().getUserToken());
    }

    /**
     * AccountMgr.logoutPage tells of a logout with the ld_exit_login broadcast: 2 is a logout,
     * 4 an account cancellation, any other code exits the game.
     */
    private void registerExitReceiver(Activity activity, final LoginCallBack callBack) {
        // Drops any earlier receiver first, so at most one is registered at a time.
        unregisterExitReceiver();
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with no code reads as 0 and so takes the exit branch.
                int code = intent.getIntExtra("code", 0);
                if (code == 2) {
                    callBack.loginLogout();
                } else if (code == 4) {
                    callBack.accountCancellation();
                } else {
                    callBack.exitGame();
                }
            }
        };
        // Uses the application context, so the receiver is not tied to this activity's lifetime;
        // the same context is kept for unregistering.
        receiverContext = activity.getApplicationContext();
        // Not exported, so broadcasts sent by other apps do not reach it.
        receiverContext.registerReceiver(exitReceiver, new IntentFilter("ld_exit_login"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Does nothing when no receiver is registered, so it can run before any login view and more
     * than once.
     */
    private void unregisterExitReceiver() {
        if (exitReceiver != null) {
            receiverContext.unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }

    /**
     * Removes any existing button first, then adds a round 48dp button at the top-start corner
     * over the content; tapping it opens the account menu.
     */
    public void showFloatView(final Activity activity) {
        hideFlowView(activity);
        TextView view = new TextView(activity);
        view.setTag(FLOAT_VIEW_TAG);
        view.setText("账号");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xFF1565C0);
        view.setBackground(shape);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloatMenu(activity);
            }
        });
        // Converts 48 dp to pixels; e.g. a density of 3.0 gives a 144 px square.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(view, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
    }

    /**
     * Items by index: 0 opens logout page 2, 1 cancels the account and then opens page 4, and 2
     * opens page LOGOUT_EXIT_GAME. The codes match the receiver's branches: 2 reaches loginLogout,
     * 4 accountCancellation, and 3 falls to exitGame.
     */
    private void showFloatMenu(final Activity activity) {
        final AccountMgr mgr = AccountMgr.getInstance();
        new AlertDialog.Builder(activity).setTitle("雷电账号")
                .setItems(new String[]{"退出登录", "注销账号", "退出游戏"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mgr.logoutPage(2);
                        } else if (which == 1) {
                            // The cancellation request runs first; only a 1000 reply opens page 4,
                            // and any other reply is shown as a toast.
                            mgr.tovoidUser(new RequestListener() {
                                @Override
                                public void callback(int code, String desc) {
                                    if (code == 1000) {
                                        mgr.logoutPage(4);
                                    } else {
                                        toast(activity, desc);
                                    }
                                }
                            });
                        } else {
                            mgr.logoutPage(LOGOUT_EXIT_GAME);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Finds the button by FLOAT_VIEW_TAG anywhere under the decor view and removes it from its
     * parent; with no button shown, nothing happens.
     */
    public void hideFlowView(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewWithTag(FLOAT_VIEW_TAG);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Shows the product and its amount in yuan; pay asks billing for the order's state.
     */
    public void showChargeView(Activity activity, final LdPayInfo info, final PayCallback callback) {
        // Turns fen into yuan by moving the decimal point two places: "650" becomes "6.50" and "5"
        // becomes "0.05". A null or non-numeric amount throws here, before the dialog shows.
        String yuan = new BigDecimal(info.amount).movePointLeft(2).toPlainString();
        new AlertDialog.Builder(activity).setTitle("支付").setMessage(info.productName + "\n金额：" + yuan + "元").setCancelable(false)
                .setPositiveButton("支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountMgr mgr = AccountMgr.getInstance();
                        // Sends the order with the id and token that AccountMgr holds for the
                        // logged-in user; the reply arrives in the callback below.
                        ApiRequester.getInstance().payOrder(mgr.getUserId(), mgr.getUserToken(), info, new RequestCallback() {
                            @Override
                            public void callback(Object response) {
                                ApiResponse result = (ApiResponse) response;
                                // A null reply counts as a network failure; success reports the
                                // reply data as text, with the order id and the amount in fen
                                // passed on unchanged.
                                if (result != null && result.isSuccess()) {
                                    callback.paySuccess(String.valueOf(result.data), info.orderId, info.amount);
                                } else {
                                    callback.payFail(result == null ? "网络异常！" : result.message);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is not cancelable, so this button is the way out without
                        // paying, and it reports payCancel.
                        callback.payCancel();
                    }
                })
                .show();
    }

    public void enterGame(Activity activity, LdGameInfo info, final EntryCallback callback) {
        // Passes entry_game's code and text through unchanged, so the caller decides what counts
        // as success.
        AccountMgr.getInstance().entry_game(info, new RequestListener() {
            @Override
            public void callback(int code, String desc) {
                callback.callback(code, desc);
            }
        });
    }

    /**
     * Exit reports onFinish with code 0; cancel only closes the dialog and reports nothing.
     */
    public void showExitView(Activity activity, final ExitCallBack callBack) {
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFinish(0, "退出游戏");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void DoRelease(Activity activity) {
        // Unregisters the exit receiver so that it no longer calls the login callback; it does
        // nothing if no receiver is registered.
        unregisterExitReceiver();
    }

    private static void toast(Context context, String msg) {
        // Short toast used for every error text from the account calls.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
