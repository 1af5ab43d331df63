/*
 * Connects the host framework's login, payment, role-reporting and exit calls to LdSdkManger
 * through one lazily created instance. parseSDKParams fills the app, channel and host fields that
 * initSDK copies into LdInfo, so it has to run first. initSDK asks for user consent and only then
 * initialises, reporting the outcome through _65SDK. submitExtraData caches server and role data,
 * which pay falls back on when PayParams leaves those fields empty. A payment makes two server
 * requests in sequence, a permission check and then order creation, before the charge view opens.
 */
package com._65.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com._65.sdk.utils.AsynTaskDelegate;
import com._65.sdk.utils.AsynTaskDelegateBase;
import com._65.sdk.utils.OtherUtil;
import com._65.sdk.utils.ParamsUtil;
import com._65.sdk.utils.ReqTask;
import com._65.sdk.utils.SharedPreferencesHelper;
import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class leidianSDK extends _65SDKAdapter2 {

    private static leidianSDK instance = null;

    /**
     * Created on first call and never replaced, so the wrappers share the cached uid, role and
     * server fields held here.
     */
    public static leidianSDK getInstance() {
        if (instance == null) {
            instance = new leidianSDK();
        }
        return instance;
    }

    private final String TAG = getClass().getSimpleName();

    /**
     * Filled by parseSDKParams; any key missing from SDKParams leaves its field null, and that
     * null is then copied into LdInfo.
     */
    private String mAppID;
    private String mChannelId;// 渠道号
    private String mSubChannelId;
    private String mAppKey;

    /**
     * Set by submitExtraData and used by pay as fallbacks, so a payment made before any role
     * report falls back to null values.
     */
    private String mServerID;
    private String mServerName;

    private String mRoleName;
    private String mRoleID;
    private String mRoleLevel;
    private String mVipLevel;
    /**
     * Set on login success; submitExtraData skips enterGame while this is still null.
     */
    private String mUid;

    /**
     * Base address that always ends in "/", so pay can append check_pay.php and the create_order
     * path directly.
     */
    private String hostUrl;
    /**
     * Set by initSDK and used by exit, by the login exitGame callback, by enterGame and by the
     * charge view, so initSDK must run before any of those.
     */
    private Activity activity;

    @Override
    protected void parseSDKParams(SDKParams sdkParams) {
        // 获取应用登录AppID
        if (sdkParams.contains("AppID")) {
            mAppID = sdkParams.getString("AppID");
        }
        // 获取渠道号
        if (sdkParams.contains("CHANNEL_ID")) {
            mChannelId = sdkParams.getString("CHANNEL_ID");
        }
        // 获取应用子渠道号
        if (sdkParams.contains("SUN_CHANNEL_ID")) {
            mSubChannelId = sdkParams.getString("SUN_CHANNEL_ID");
        }
        // 获取应用AppKey
        if (sdkParams.contains("AppKey")) {
            mAppKey = sdkParams.getString("AppKey");
        }
        // 获取接口地址，只保留到最后一个 "/" 为止
        if (sdkParams.contains("activeUrl")) {
            hostUrl = sdkParams.getString("activeUrl");
            // Keeps everything through the last slash, so "a/b/active.php" becomes "a/b/"; if
            // there is no slash, lastIndexOf returns -1 and the result is empty.
            hostUrl = hostUrl.substring(0, hostUrl.lastIndexOf("/") + 1);
        }
    }

    @Override
    protected void initSDK(final Activity context) {
        // Stored first so that callbacks and later calls such as exit have an activity even before
        // LdSdkManger finishes initialising.
        activity = context;

        // 注意 初始化之前必须设置 LdInfo中约定的信息
        final LdInfo ldInfo = new LdInfo();
        // These four values come from parseSDKParams and must be set before init, because init
        // receives this LdInfo.
        ldInfo.gameId = mAppID;
        ldInfo.channel = mChannelId;
        ldInfo.sunChannel = mSubChannelId;
        ldInfo.appSecret = mAppKey;
        // 第三方信息共享清单网页链接
        String webUrl = "第三方信息共享清单网页链接";

        // Init runs only inside this callback and only when consent is granted, so no other
        // LdSdkManger call should be relied on before onInitResult arrives.
        LdSdkManger.getInstance().checkUserEmpower(context, webUrl, new UserEmpowerCallback() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    LdSdkManger.getInstance().init(context, ldInfo, new InitCallBack() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "init onSuccess");
                            // Init results reach the framework as code 1 on success and 2 on
                            // failure; the SDK's message text only goes to the log.
                            _65SDK.getInstance().onInitResult(1, "init success");
                        }

                        @Override
                        public void onFail(String msg) {
                            Log.e(TAG, "init failed" + msg);
                            _65SDK.getInstance().onInitResult(2, "init failed");

                        }
                    });
                } else {
                    Log.e(TAG, "init failed========");
                    // When consent is refused, the activity is finished and the process is killed,
                    // so the game never runs without consent.
                    context.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });


        // Registered at once, whatever the consent outcome; onDestroy is the only lifecycle hook
        // here that does any work.
        _65SDK.getInstance().setActivityCallback(new IActivityCallback() {

            @Override
            public void onStart(Activity activity) {

            }

            @Override
            public void onStop(Activity activity) {
            }

            @Override
            public void onResume(Activity activity) {

            }

            @Override
            public void onRestart(Activity activity) {

            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onNewIntent(Intent intent, Activity activity) {

            }

            @Override
            public void onDestroy(Activity activity) {
                // Hides the float view and releases the SDK before System.exit ends the process,
                // because nothing runs after exit.
                LdSdkManger.getInstance().hideFlowView(activity);
                LdSdkManger.getInstance().DoRelease(activity);
                System.exit(0);
            }

            @Override
            public void onCreate(Bundle savedInstanceState, Activity activity) {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig, Activity activity) {
            }

            @Override
            public void onBackPressed(Activity activity) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {

            }
        });
    }

    @Override
    public void login(final Activity context) {
        Log.e(TAG, "login");
        // The outcome of the login view arrives only through these callbacks.
        LdSdkManger.getInstance().showLoginView(context, new LoginCallBack() {

            @Override
            public void loginSuccess(String uid, String time, String tokenKey) {// 登录成功回调

                // Cached for submitExtraData, which sends it as LdGameInfo.uid and will not call
                // enterGame until it is set.
                mUid = uid;
                JSONObject userInfo = new JSONObject();
                // A JSONException is only printed, so the login request is still sent with
                // whatever fields were added before the failure.
                try {
                    userInfo.put("uid", uid);
                    userInfo.put("token", tokenKey);
                    userInfo.put("timestamp", time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts the uid, token and timestamp, wrapped by ParamsUtil.loginMap, to loginUrl;
                // the float view below is shown straight after execute, without waiting for a
                // response.
                ReqTask<Void, Integer> reqTask = new ReqTask<Void, Integer>(new AsynTaskDelegateBase(), ParamsUtil.loginMap(userInfo.toString()), loginUrl);
                reqTask.execute();
                //创建浮标接口
                LdSdkManger.getInstance().showFloatView(context);
            }

            @Override
            public void loginLogout() {// 注销游戏帐号
                Log.e(TAG, "showLoginView 注销游戏账号");
                // A logout sends code 8 to onLogoutResult and code 35 to onSwitchAccount;
                // accountCancellation sends the same pair.
                _65SDK.getInstance().onLogoutResult(8, "logout success");
                _65SDK.getInstance().onSwitchAccount(35, "logout success");

            }

            @Override
            public void exitGame() {// 退出游戏

                // Uses the activity stored by initSDK rather than the one passed to login.
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void loginFail(String msg) {// 登录失败
                Log.e(TAG, "登录失败~" + msg);
                // A failed login reaches the framework as code 5.
                _65SDK.getInstance().onLoginResult(5, "登录失败");
            }

            @Override
            public void accountCancellation() {// 退出登录界面的回调
                Log.e(TAG, "showLoginView 退出登录界面");
                _65SDK.getInstance().onLogoutResult(8, "logout success");
                _65SDK.getInstance().onSwitchAccount(35, "logout success");

            }
        });
    }

    @Override
    public void pay(final Activity context, final PayParams params) {
        // 订单号拼接
        String outTradeNo = SharedPreferencesHelper.getInstance().getUserChannelId(context) + "__" + params.getExtension();
        final String serverId;
        if (!TextUtils.isEmpty(params.getServerId())) {
            serverId = params.getServerId();
        } else {
            // Concatenating with "" turns a null mServerID into the text "null" instead of a null
            // reference.
            serverId = "" + mServerID;
        }


        final String roleId;
        if (!TextUtils.isEmpty(params.getRoleId())) {
            roleId = params.getRoleId();
        } else {
            roleId = mRoleID;
        }

        // Product name takes priority, then the description, then the fixed text "钻石"; the infoMap
        // block below applies the same order.
        final String proName;
        if (!TextUtils.isEmpty(params.getProductName())) {
            proName = params.getProductName();
        } else if (!TextUtils.isEmpty(params.getProductDesc())) {
            proName = params.getProductDesc();
        } else {
            proName = "钻石";
        }

        // Role and server names fall back to the values cached by submitExtraData without any
        // concatenation, so they stay null if nothing was cached.
        String roleName;
        if (!TextUtils.isEmpty(params.getRoleName())) {
            roleName = params.getRoleName();
        } else roleName = mRoleName;

        String serverName;
        if (!TextUtils.isEmpty(params.getServerName())) {
            serverName = params.getServerName();
        } else serverName = mServerName;

        // Built now but only used once both server requests succeed, which is why it is final for
        // the inner callbacks.
        final LdPayInfo ldPayInfo = new LdPayInfo();
        ldPayInfo.orderId = params.getOrderID();  //订单号
        // Price is scaled to the smallest currency unit, so a price of 6 becomes "600".
        ldPayInfo.amount = params.getPrice() * 100 + "";  //支付金额单位为：分
        ldPayInfo.productId = params.getProductId();
        ldPayInfo.productDesc = proName;  //商品描述
        ldPayInfo.productName = proName;  //商品名称
        ldPayInfo.roleId = roleId;
        ldPayInfo.roleName = roleName;
        ldPayInfo.serverId = serverId; //服务器id
        ldPayInfo.serverName = serverName; //服务器名称

        // The same map is the request body for both check_pay.php and create_order.php.
        final Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("ctype", ctype);
        infoMap.put("gid", gid);
        infoMap.put("orderId", params.getOrderID());
        // Same user-channel-id plus "__" plus extension value as outTradeNo, sent so the server
        // can tie the order to the user.
        infoMap.put("other", SharedPreferencesHelper.getInstance().getUserChannelId(context) + "__" + params.getExtension());//订单号要拼接用户uid

        infoMap.put("productID", params.getProductId());
        infoMap.put("price", "" + params.getPrice());
        infoMap.put("s_uid", SharedPreferencesHelper.getInstance().getUserUId(context));
        infoMap.put("uid", SharedPreferencesHelper.getInstance().getUserChannelId(context));

        // Any exception inside this try skips the puts that follow it, so serverid or servername
        // can be missing from the map.
        try {
            if (!TextUtils.isEmpty(params.getProductName())) {
                infoMap.put("productName", URLEncoder.encode(params.getProductName(), "utf-8"));
                infoMap.put("productDesc", URLEncoder.encode(params.getProductName(), "utf-8"));
            } else if (!TextUtils.isEmpty(params.getProductDesc())) {
                infoMap.put("productName", URLEncoder.encode(params.getProductDesc(), "utf-8"));
                infoMap.put("productDesc", URLEncoder.encode(params.getProductDesc(), "utf-8"));
            } else {
                infoMap.put("productName", URLEncoder.encode("钻石", "utf-8"));
                infoMap.put("productDesc", URLEncoder.encode("钻石", "utf-8"));
            }
            if (!TextUtils.isEmpty(params.getServerId())) {
                infoMap.put("serverid", params.getServerId());
            } else {
                infoMap.put("serverid", "" + mServerID);
            }
            if (!TextUtils.isEmpty(params.getServerName())) {
                // Server names are URL-encoded only when OtherUtil.isChinese accepts them; other
                // names go through unencoded.
                if (OtherUtil.isChinese(params.getServerName())) {
                    infoMap.put("servername", URLEncoder.encode(params.getServerName(), "utf-8"));
                } else {
                    infoMap.put("servername", params.getServerName());
                }
            } else {
                if (OtherUtil.isChinese(mServerName)) {
                    infoMap.put("servername", URLEncoder.encode(mServerName, "utf-8"));
                } else {
                    // Appending "" sends the text "null" when no server name has been cached.
                    infoMap.put("servername", mServerName + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try blocks, so roleid is always put, falling back to "null" text when
        // mRoleID is unset.
        if (!TextUtils.isEmpty(params.getRoleId())) {
            infoMap.put("roleid", params.getRoleId());
        } else {
            infoMap.put("roleid", "" + mRoleID);
        }
        // Role names follow the same rule as server names: encoded only when isChinese is true,
        // and the cached fallback becomes "null" text when missing.
        try {
            if (!TextUtils.isEmpty(params.getRoleName())) {
                if (OtherUtil.isChinese(params.getRoleName())) {
                    infoMap.put("rolename", URLEncoder.encode(params.getRoleName(), "utf-8"));
                } else {
                    infoMap.put("rolename", params.getRoleName());
                }
            } else {
                if (OtherUtil.isChinese(mRoleName)) {
                    infoMap.put("rolename", URLEncoder.encode(mRoleName, "utf-8"));
                } else {
                    infoMap.put("rolename", mRoleName + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Permission check: only a response with code "0" moves on to order creation; any other
        // code, or a response that is not JSON, shows a toast and stops.
        ReqTask<Void, Integer> checkPayTask = new ReqTask<Void, Integer>(new AsynTaskDelegate() {

            @Override
            public void execute(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String code = jsonObj.optString("code");
                    if (!"0".equals(code)) {
                        Toast.makeText(context, "当前已经禁止支付,请联系客服", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "当前已经禁止支付,请联系客服", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // Runs only after the check passes; it sends infoMap to a path built from
                    // hostUrl and the cver value.
                    ReqTask<Void, Integer> createOrderTask = new ReqTask<Void, Integer>(new AsynTaskDelegate() {

                        @Override
                        public void execute(String result) {
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                String code = jsonObj.optString("code");
                                // Order creation also needs code "0"; otherwise the user is told
                                // to order again and the charge view never opens.
                                if (!TextUtils.equals("0", code)) {
                                    Toast.makeText(context, "创建订单失败,请重新下单", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "创建订单失败,请重新下单", Toast.LENGTH_LONG).show();
                                return;
                            }
                            try {
                                // Opens on the activity stored by initSDK, not on the pay context;
                                // any exception thrown here is swallowed.
                                LdSdkManger.getInstance().showChargeView(activity, ldPayInfo, new PayCallback() {

                                    @Override
                                    public void paySuccess(String tradeType, String orderId, String price) {
                                        Log.e(TAG, "paySuccess");
                                        // Payment results reach the framework as code 10 for
                                        // success, 11 for failure and 33 for a cancel.
                                        _65SDK.getInstance().onPayResult(10, "支付成功");
                                    }

                                    @Override
                                    public void payFail(String msg) {
                                        Log.e(TAG, "payFail=" + msg);
                                        _65SDK.getInstance().onPayResult(11, "支付失败");
                                    }

                                    @Override
                                    public void payCancel() {
                                        Log.e(TAG, "payCancel=");
                                        _65SDK.getInstance().onPayResult(33, "支付失败");
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }, infoMap, hostUrl + "api/leidian/" + cver + "/create_order.php");
                    createOrderTask.execute();
                } catch (Exception e) {
                }
            }
        }, infoMap, hostUrl + "check_pay.php");
        // Starts the chain; pay returns before any of the callbacks run.
        checkPayTask.execute();
    }

    @Override
    public void logout(final Activity context) {
    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void submitExtraData(UserExtraData extraData) {

        try {
            // subRoleMsg receives the raw data before any fields here are updated.
            subRoleMsg(extraData);
            mServerName = extraData.getServerName();//区服名称
            // Server id comes from the numeric id if it is non-zero, then from the string id, then
            // from the name's hashCode; for example, id 0, an empty string and the name "S1" give
            // "2622".
            if (extraData.getServerID() != 0) {
                mServerID = extraData.getServerID() + "";//区服id
            } else if (!TextUtils.isEmpty(extraData.getServerIDStr())) {
                mServerID = extraData.getServerIDStr();
            } else {
                mServerID = mServerName.hashCode() + "";
            }
            // These cached values also feed the fallbacks in pay.
            mRoleID = extraData.getRoleID();
            mRoleName = extraData.getRoleName();
            mRoleLevel = extraData.getRoleLevel();
            mVipLevel = extraData.getVipLevel();

            final LdGameInfo ldGameInfo = new LdGameInfo();
            ldGameInfo.uid = mUid;           //用户id
            ldGameInfo.serverId = mServerID;      //服务器id
            ldGameInfo.serverName = mServerName;    //服务器名
            ldGameInfo.roleId = mRoleID;           //角色id
            ldGameInfo.roleName = mRoleName;         //角色名
            ldGameInfo.roleType = "战士";        //角色类型
            ldGameInfo.level = mRoleLevel;               //角色等级
            ldGameInfo.money = "10000000000000";               //角色拥有的金钱
            ldGameInfo.partyName = "工会";         //角色所在的公会
            ldGameInfo.powerNum = 10000;          //角色拥有的战力
            ldGameInfo.vipLevel = 0;           //角色vip等级


            Log.e(TAG, "ldGameInfo.uid=" + mUid);
            Log.e(TAG, "ldGameInfo.serverId=" + mServerID);
            Log.e(TAG, "ldGameInfo.serverName=" + mServerName);
            Log.e(TAG, "ldGameInfo.roleId=" + mRoleID);
            Log.e(TAG, "ldGameInfo.roleName=" + mRoleName);
            Log.e(TAG, "ldGameInfo.level=" + mRoleLevel);
            // enterGame is skipped before login (mUid null) or when the role name is the literal
            // "空".
            if (mUid == null || "空".equals(mRoleName)) {
                return;
            }
            LdSdkManger.getInstance().enterGame(activity, ldGameInfo, new EntryCallback() {
                @Override
                public void callback(int state, String msg) {

                    // State 0 means the game entry succeeded; either way the result is only
                    // logged.
                    if (state == 0) {
                        Log.e(TAG, "submitExtraData sucess");
                    } else {
                        Log.e(TAG, "submitExtraData failed=" + msg);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception in the block, including a null server name reaching hashCode, is only
            // printed, so the caller never sees a failure.
            e.printStackTrace();
        }
    }

    @Override
    public void showSdkFloatWindow() {

    }

    @Override
    public void hideSdkFloatWindow() {
    }

    @Override
    public void onAntiAddiction() {
    }

    @Override
    public void exit() {
        LdSdkManger.getInstance().showExitView(activity, new ExitCallBack() {
            @Override
            public void onFinish(int state, String msg) {   // state 0 ：为可退出
                // Only state 0 lets the app exit, by finishing the stored activity and killing the
                // process; any other state leaves the game running.
                if (state == 0) {
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

}
