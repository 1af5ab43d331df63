/*
 * Singleton that the game talks to. init loads developer_config.properties from the assets into
 * SDKParams, then builds leidianUser and leidianPay; login, submitExtraData and exit go to the
 * user plug-in and pay goes to the pay plug-in. Results come back through the five on...Result
 * methods, which all lead into the private onResult, and from there to the game's ISDKListener.
 * init has to run before any forwarding call, because the plug-in fields stay null until then.
 */
package com._65.sdk;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The game's entry to the channel: loads the game-side parameters, creates the user and pay
 * plug-ins, hands the game's calls to them and their results back to the game's listener.
 */
public class _65SDK {
    private static final String TAG = "_65SDK";
    private static _65SDK instance;

    private Activity context;
    private SDKParams sdkParams;
    private _65UserAdapter userPlugin;
    private IPay payPlugin;
    private IActivityCallback activityCallback;
    private ISDKListener listener;

    /**
     * Creates the instance on the first call; every later call returns the same object, so the
     * fields below are shared for the whole process.
     */
    public static _65SDK getInstance() {
        if (instance == null) {
            instance = new _65SDK();
        }
        return instance;
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    /**
     * The parameters are loaded before the plug-ins are created, because creating leidianUser
     * starts the adapter's init with them.
     */
    public void init(Activity activity) {
        context = activity;
        Properties properties = new Properties();
        // A missing or unreadable file is logged and leaves properties empty, so init still
        // finishes and every getString then returns null.
        try (InputStream in = activity.getAssets().open("developer_config.properties")) {
            properties.load(in);
        } catch (Exception e) {
            Log.e(TAG, "developer_config.properties not read", e);
        }
        sdkParams = new SDKParams(properties);
        userPlugin = new leidianUser(activity);
        payPlugin = new leidianPay(activity);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    /**
     * Throws NullPointerException if init has not run yet, since userPlugin is still null.
     */
    public void login() {
        userPlugin.login();
    }

    public void pay(PayParams params) {
        payPlugin.pay(params);
    }

    public void submitExtraData(UserExtraData extraData) {
        userPlugin.submitExtraData(extraData);
    }

    public void exit() {
        userPlugin.exit();
    }

    public void onDestroy(Activity activity) {
        // The callback is optional; with none set, onDestroy does nothing.
        if (activityCallback != null) {
            activityCallback.onDestroy(activity);
        }
    }

    public void onInitResult(int code, String msg) {
        onResult(code, msg);
    }

    public void onLoginResult(int code, String msg) {
        onResult(code, msg);
    }

    public void onLogoutResult(int code, String msg) {
        onResult(code, msg);
    }

    public void onSwitchAccount(int code, String msg) {
        onResult(code, msg);
    }

    public void onPayResult(int code, String msg) {
        onResult(code, msg);
    }

    /**
     * Every result path ends here; with no listener set, the result is dropped without notice.
     */
    private void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }
}
