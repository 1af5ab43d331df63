/*
 * Acts as the account front end of the SDK. One lazily created instance holds the init state, the
 * logged-in Session, and per-process caches for messages, gift packages, bookings, strategies and
 * detail listeners. init resolves the game and channel ids from the caller, the manifest meta-data
 * or a packed channel string, and passes them to AccountApi. It then requests a server sid and the
 * init data before it releases the queued init listeners. Most other methods check init or login
 * state, send one request with the session's sessionId and loginInfo token, and turn the reply
 * into listener codes, mostly 1000 for success and 1001 for failure. login and loginResult build
 * the session that later calls read, and logoutPage takes it down.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.changzhi.TcpManager;
import com.changzhi.net.NetGatewayInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ld.sdk.account.VerifyManager;
import com.ld.sdk.account.channel.ChannelHelper;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.api.result.BespeakResult;
import com.ld.sdk.account.api.result.BubbleBean;
import com.ld.sdk.account.api.result.CheckRiskBean;
import com.ld.sdk.account.api.result.CheckThirdAccountBean;
import com.ld.sdk.account.api.result.CouponResultInfo;
import com.ld.sdk.account.api.result.DetailsResult;
import com.ld.sdk.account.api.result.GameInfoBean;
import com.ld.sdk.account.api.result.GetFaceAuthResultBean;
import com.ld.sdk.account.api.result.InitResult;
import com.ld.sdk.account.api.result.LDQInfoResult;
import com.ld.sdk.account.api.result.LdBitResultInfo;
import com.ld.sdk.account.api.result.LoginResultInfo;
import com.ld.sdk.account.api.result.NetGatewayListener;
import com.ld.sdk.account.api.result.PackageResultInfo;
import com.ld.sdk.account.api.result.RequestFaceAuthBean;
import com.ld.sdk.account.api.result.ServerSidResult;
import com.ld.sdk.account.api.result.StrategyBean;
import com.ld.sdk.account.api.result.TrustDeviceBean;
import com.ld.sdk.account.api.result.UserResultInfo;
import com.ld.sdk.account.api.result.VerifyCardIdResultInfo;
import com.ld.sdk.account.bean.ManMachineVerifyBean;
import com.ld.sdk.account.db.UserDataBase;
import com.ld.sdk.account.entry.VerifyCodeType;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.AccountMsgInfo;
import com.ld.sdk.account.entry.info.GameInfo;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.QQWXLoginInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.entry.info.UserBirthdayInfo;
import com.ld.sdk.account.entry.info.VipInfo;
import com.ld.sdk.account.imagecompress.oss.callback.OSSProgressCallback;
import com.ld.sdk.account.imagecompress.oss.model.PutObjectRequest;
import com.ld.sdk.account.listener.BirthdayCardListener;
import com.ld.sdk.account.listener.CouponCallback;
import com.ld.sdk.account.listener.GameInfoListener;
import com.ld.sdk.account.listener.LdBitDetailsListener;
import com.ld.sdk.account.listener.LdBitListener;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.account.listener.MsgListener;
import com.ld.sdk.account.listener.PackageCallback;
import com.ld.sdk.account.listener.PlayTimeListener;
import com.ld.sdk.account.listener.ReceiveGiftCallback;
import com.ld.sdk.account.listener.RequestCallback;
import com.ld.sdk.account.listener.RequestListener;
import com.ld.sdk.account.listener.StrategyListener;
import com.ld.sdk.account.listener.UploadImageListListener;
import com.ld.sdk.account.listener.UploadImageListener;
import com.ld.sdk.account.listener.VerifyActionListener;
import com.ld.sdk.account.listener.VerifyCodeCallback;
import com.ld.sdk.account.listener.VipInfoListener;
import com.ld.sdk.account.utils.ChannelUtil;
import com.ld.sdk.account.utils.Logger;
import com.ld.sdk.account.utils.ProviderUtils;
import com.ld.sdk.account.utils.SpChannelUtil;
import com.ld.sdk.common.tools.pref.UserPreference;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AccountMgr {
    private static final String TAG = "AccountMgr";
    /**
     * Default passed to Bundle.getInt when reading manifest meta-data. A missing key, or a value
     * stored as a non-int type, reads as -1, and that sends init to the string lookup instead.
     */
    private static final int INT_INVALID_VALUE = -1;
    private static AccountMgr instance;
    private Context mContext;
    /**
     * Server sid from requestServerSid, set only when that request succeeds. It is copied into
     * each new Session and appended by getNewDeviceId, so it is null until init has got that far.
     */
    private String mServerSid;

    /**
     * Listener of the last login. loginResult keeps it only for game ids other than 8888, 58 and
     * 6666, and logoutPage sends its exit broadcast only when it is set.
     */
    private LoginListener mLoginListener;
    /**
     * Current session, null until loginResult sees user data. Logging out keeps the object and
     * only clears its isLogin flag, so methods that test for null alone still run after a logout,
     * while those that call isLogin() stop.
     */
    private Session mLoginSession;
    /**
     * Message cache filled by getMsgList. logoutPage and clearData empty it, and clearData runs
     * when a different uid logs in.
     */
    private List<AccountMsgInfo> msgInfos;
    /**
     * Received gift packages, with the store game's packages first. getPackageData and
     * addReceivePackage fill it, and isReceivePackage, querGiftCode and getMyPackage read it.
     */
    private List<PackageResultInfo.DataBean.ReceivedlistBean> mReceivedListBeans;
    /**
     * Unreceived packages from the last successful getPackageData reply. addReceivePackage looks
     * here for a complete bean before it builds a minimal one.
     */
    private List<PackageResultInfo.DataBean.ReceivedlistBean> mGiftListBeans;

    /**
     * Booking ids kept as strings. getUserBespeakInfo and onBespeak fill it, and isBespeak reads
     * it.
     */
    private List<String> bespeakList;
    //用户Id
    private String mUserId;
    /**
     * Game and channel ids fixed by init. They start as empty strings and stay empty when init
     * stops early, and modifyChannelId can overwrite the two channel ids later.
     */
    private String gameId = "";
    private String channel = "";
    private String sunChannel = "";
    private String mAppKey;
    /**
     * Captcha id and code from the man-machine check. The submit callback in manMachine sets them,
     * and resetSuccessStatus empties them again.
     */
    public String mCaptchaCode, mCaptchaId;
    private InitResult mInitResult;
    /**
     * True once the init reply succeeds, or at once in init when the caller asks for auto init.
     * Login, registration, SMS sending and checkLogin test it.
     */
    private boolean isInit = false;
    /**
     * Init callers waiting for a result. initCallback notifies them and clears the list, except
     * for the game ids matched by isLdApp, whose entries are left in place.
     */
    private List<RequestListener> mInitListeners = new ArrayList<>();
    /**
     * True while an init request chain runs. A second init in that window only adds its listener
     * to the queue and starts no new request.
     */
    private boolean isLoadInitData = false;
    private boolean isAdServing = false;
    /**
     * uids already reported as REGISTER in this process, so ldDataReport sends that event at most
     * once per uid.
     */
    private List<String> reportUserUid = new ArrayList<>();
    /**
     * Listeners waiting on the one LdBit details request in flight. A non-empty list means a
     * request is already running.
     */
    private List<LdBitDetailsListener> ldBitDetailsListeners;

    /**
     * Lazily creates the one shared instance. All account state lives in its fields, so every
     * caller sees the same session and caches.
     */
    public static synchronized AccountMgr getInstance() {
        if (instance == null) {
            instance = new AccountMgr();
        }

        return instance;
    }

    /**
     * 判断用户是否是登录状态
     *
     */
    public boolean isLogin() {
        // A session counts as logged in only when it exists and its isLogin flag is set.
        // logoutPage clears the flag but keeps the object.
        return !(mLoginSession == null || !mLoginSession.isLogin);
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isPayVerifyCard() {
        // False until the init reply has been stored, and true only when that reply carried
        // ispaylimit 1.
        return mInitResult != null && mInitResult.ispaylimit == 1;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channel;
    }

    public String getSunChannelId() {
        return sunChannel;
    }

    public InitResult getInitResult() {
        return mInitResult;
    }

    public void cancelLogin() {
        // Cancels the pending request tagged "login" in AccountApi, using the context that init
        // stored.
        AccountApi.getInstance(mContext).cancel("login");
    }

    public int getRealAuth() {
        return mInitResult != null ? mInitResult.isRealAuth : 0;
    }

    /**
     * 获取当前用户的标识
     *
     */
    public String getUserToken() {
        // Returns the session's sign, the same value getSign returns, or an empty string when
        // there is no session or sign.
        return (mLoginSession != null && mLoginSession.sign != null) ? mLoginSession.sign : "";
    }

    public String getUserId() {
        // Returns sessionId, which loginResult fills from the reply's uid, or an empty string when
        // there is none.
        return (mLoginSession != null && mLoginSession.sessionId != null) ? mLoginSession.sessionId : "";
    }

    public String getSign() {
        return (mLoginSession != null && mLoginSession.sign != null) ? mLoginSession.sign : "";
    }

    public boolean isShowCoupon() {
        return mInitResult != null && mInitResult.isCoupon == 1;
    }

    public boolean isBindPhone() {
        // An empty mobile counts as not bound, the same as a null one.
        return mLoginSession != null && mLoginSession.mobile != null && !mLoginSession.mobile.equals("");
    }

    public Session getCurSession() {
        // Prefers the live session, even one already logged out. Otherwise it returns the first
        // session stored in UserDataBase, or null when none is stored.
        if (mLoginSession != null) {
            return mLoginSession;
        }
        Session[] allSessions = UserDataBase.getInstance(mContext).getAllSessions();
        return allSessions != null && allSessions.length >= 1 ? allSessions[0] : null;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isAdServing() {
        return isAdServing;
    }

    public void init(Context context, InitInfo param, final RequestListener listener) {
        // isAdServing is taken from every call before the early return, so a later init can change
        // it even after init has finished.
        isAdServing = param.isAdServing;
        // Once initialized, later calls get 1000 at once and no request is sent.
        if (isInit()) {
            listener.callback(1000, "初始化成功");
            return;
        }
        // The listener is queued before the in-progress check, so calls made while init runs all
        // wait for the same result.
        mInitListeners.add(listener);
        if (isLoadInitData) {
            return;
        }

        // A missing or empty appSecret fails every queued listener with 1004 through initCallback.
        // isLoadInitData stays false, so a later call can try again.
        if (param.appSecret == null || param.appSecret.equals("")) {
            initCallback(1004, "参数错误！");
            return;
        }
        mAppKey = param.appSecret;
        mContext = context;

        // UserDataBase is obtained with this context before any request. getCurSession and the
        // saved-account paths read it later.
        UserDataBase.getInstance(context);

        ApiConfig.getInstance().setApiConfig(param);

        // Caller-supplied ids are used only when gameId is non-empty and auto init is requested.
        // In every other case the ids come from the application's manifest meta-data.
        if (param.gameId != null && !param.gameId.equals("") && param.isAutoInit) {
            gameId = param.gameId;
            channel = param.channel;
            sunChannel = param.sunChannel;
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null && ai.metaData != null) {
                        // Each id is read first as an int, and LD_GAME_ID takes precedence over
                        // GAME_ID.
                        int metaGameId = ai.metaData.getInt("LD_GAME_ID", INT_INVALID_VALUE);
                        if (metaGameId == INT_INVALID_VALUE) {
                            metaGameId = ai.metaData.getInt("GAME_ID", INT_INVALID_VALUE);
                        }
                        int metaChannel = ai.metaData.getInt("CHANNEL_ID", INT_INVALID_VALUE);
                        int metaSunChannel = ai.metaData.getInt("SUN_CHANNEL_ID", INT_INVALID_VALUE);
                        // If any of the three ints is missing, all three are read as strings
                        // instead. Example: LD_GAME_ID given as the int 123 but CHANNEL_ID given
                        // as text makes the channel read -1, so gameId, channel and sunChannel are
                        // all taken from string values.
                        if (metaGameId == INT_INVALID_VALUE || metaChannel == INT_INVALID_VALUE || metaSunChannel == INT_INVALID_VALUE) {
                            gameId = ai.metaData.getString("LD_GAME_ID", "");
                            if (gameId.equals("")) {
                                gameId = ai.metaData.getString("GAME_ID", "");
                            }
                            channel = ai.metaData.getString("CHANNEL_ID", "");
                            sunChannel = ai.metaData.getString("SUN_CHANNEL_ID", "");
                        } else {
                            gameId = String.valueOf(metaGameId);
                            channel = String.valueOf(metaChannel);
                            sunChannel = String.valueOf(metaSunChannel);
                        }

                        // Any empty id after the lookup fails init with 2000. When the package
                        // info or its meta-data is missing, this check is skipped and the ids keep
                        // their earlier values.
                        if (gameId.equals("") || channel.equals("") || sunChannel.equals("")) {
                            initCallback(2000, "游戏渠道配置错误！");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while reading meta-data, such as a package that cannot be found,
                // fails init with 2001.
                initCallback(2001, "游戏渠道配置异常！");
                return;
            }
        }

        try {
            // A packed channel string can override the ids. ChannelUtil is asked first, and
            // SpChannelUtil when that gives nothing.
            String spChannel = ChannelUtil.getChannel(context);
            if (spChannel == null || spChannel.equals("")) {
                spChannel = SpChannelUtil.getSpChannel(context, context.getPackageName());
            }
            try {
                // ChannelHelper's value replaces the earlier one whenever it returns without
                // throwing, even when it returns empty or null. An empty result then sends the
                // lookup back to ChannelUtil.
                spChannel = ChannelHelper.getChannel(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (spChannel == null || spChannel.equals("")) {
                spChannel = ChannelUtil.getChannel(context);
            }
            if (spChannel != null && !spChannel.equals("")) {
                // The string must have the form channel-subchannel with two non-empty parts.
                // Example: "100-200" sets channel 100 and sunChannel 200, while "100" or "-200"
                // leaves both ids unchanged. Anything after a second dash is ignored.
                String[] channels = spChannel.split("-");
                if (channels.length >= 2 && channels[0] != null && !channels[0].isEmpty() && channels[1] != null && !channels[1].isEmpty()) {
                    channel = channels[0];
                    sunChannel = channels[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "gameId:" + gameId);
        Logger.d(TAG, "channelId:" + channel);
        Logger.d(TAG, "sunChannelId:" + sunChannel);
        // For gameId 6666, an empty channel or sub-channel falls back to fixed defaults, each
        // checked on its own.
        if ((channel == null || channel.isEmpty()) && gameId.equals("6666")) {
            channel = "14600";
        }
        if ((sunChannel == null || sunChannel.isEmpty()) && gameId.equals("6666")) {
            sunChannel = "14601";
        }

        // AccountApi receives the final ids here, before the server sid and init requests that
        // follow.
        AccountApi.getInstance(context).init(gameId, channel, sunChannel, param.appSecret, param.isNewHot);
        // With auto init the SDK counts as initialized now, before the init reply arrives, so
        // login and the other guarded calls work at once.
        if (param.isAutoInit) {
            isInit = true;
        }
        // Set only after configuration succeeds, so early failures leave init open for a retry,
        // while callers arriving from here on wait for the network chain.
        isLoadInitData = true;

        //1、获取serverSid
        requestServerSid(new RequestListener() {
            @Override
            public void callback(int code, String desc) {
                // On a server-sid failure only this caller's listener is notified, with 1001, and
                // taken off the queue. Listeners queued by parallel init calls stay in
                // mInitListeners until a later init completes.
                if (code != 1000) {
                    Log.d(TAG, "getServerId error : code = " + code + "，desc = " + desc);
                    isLoadInitData = false;
                    mInitListeners.remove(listener);
                    listener.callback(1001, desc);
                    return;
                }
                // For the game ids in isLdApp, the caller gets 1000 as soon as the sid arrives.
                // The init reply that follows notifies nobody, because initCallback returns early
                // for them.
                if (isLdApp()) {
                    isLoadInitData = false;
                    listener.callback(1000, desc);
                }

                //2、获取初始化信息
                ApiRequester.getInstance().init(new RequestCallback() {
                    @Override
                    public void callback(Object response) {
                        handleResponse((ApiResponse<InitResult>) response);
                    }

                    public void handleResponse(ApiResponse<InitResult> result) {
                        resultInitData(result);
                    }
                });
            }
        });
    }

    /**
     * Ends the running chain and reports to the queued listeners: 1001 when there is no reply, the
     * server's code and message on failure, and 1000 on success, after storing mInitResult and
     * setting isInit.
     */
    private void resultInitData(ApiResponse<InitResult> result) {
        isLoadInitData = false;
        if (result == null) {
            Log.d(TAG, "initSdk error : result data = null");
            initCallback(1001, "网络异常！");
            return;
        }

        if (!result.isSuccess()) {
            Log.d(TAG, "initSdk error : code = " + result.code + "，desc = " + result.message);
            initCallback(result.code, result.message);
        } else {
            Log.d(TAG, "initSdk success");
            isInit = true;
            mInitResult = result.data;
            initCallback(1000, result.message);
        }
    }

    /**
     * 判断 gameId 是否属于特定的内部应用
     */
    private boolean isLdApp() {
        // These game ids take the direct notification path in init and are skipped by
        // initCallback.
        return gameId.equals("58") || gameId.equals("6666") || gameId.equals("8888") || gameId.equals("8787");
    }

    /**
     * Notifies every queued init listener with the same code, then empties the queue. For isLdApp
     * game ids it does nothing at all, so their queued listeners stay in the list.
     */
    private void initCallback(int code, String desc) {
        if (isLdApp()) {
            return;
        }
        if (mInitListeners != null && mInitListeners.size() > 0) {
            for (RequestListener listener : mInitListeners) {
                listener.callback(code, desc);
            }
            mInitListeners.clear();
        }
    }

    /**
     * 登录
     */
    public void login(final LoginInfo loginInfo, final LoginListener listener) {
        // Login needs init first. Without it the listener gets 2002 and no request is sent.
        if (!isInit()) {
            listener.callback(2002, "用户未初始化！", null);
            return;
        }

        // VerifyDesc.checkLogin answers the listener itself when it rejects the input, so this
        // branch only returns.
        boolean isValidate = VerifyDesc.checkLogin(loginInfo, listener);
        if (!isValidate) {
            return;
        }

        ApiRequester.getInstance().login(loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((LoginResultInfo) response);
            }

            public void handleResponse(LoginResultInfo result) {
                //1、根据登录参数判断用户本次是通过何种方式登录；
                int loginWay = 1;
                // A captcha entered for this attempt is used up here. resetSuccessStatus closes
                // the check and clears the captcha fields, and the server's captcha error text is
                // replaced with a network error text.
                if (isVerifyInputSuccess) {
                    AccountMgr.getInstance().resetSuccessStatus(true);
                    if (result != null && result.message.equals("请输入正确的验证信息")) {
                        result.message = "网络异常";
                    }
                }
                // loginWay starts at 1 and becomes 2 for phone and 5 for qrcode. For auto login it
                // is copied from the saved account with the same username, and stays 1 when none
                // matches.
                if (loginInfo.loginmode.equals("phone")) {
                    loginWay = 2;
                } else if (loginInfo.loginmode.equals("qrcode")) {
                    loginWay = 5;
                } else if (loginInfo.loginmode.equals("auto")) {
                    List<PublicUserInfo> users = AccountFileSystem.getInstance().getUserAccountList(mContext);
                    for (PublicUserInfo user : users) {
                        if (user != null && user.username != null && user.username.equals(loginInfo.username)) {
                            loginWay = user.login_way;
                            break;
                        }
                    }
                }

                //2、获取当前用户是否vip、金币数量、未读消息数量
                getUserInfo(result, loginInfo.username, loginWay, listener);
            }
        });
    }

    /**
     * Overwrites only the two channel fields. Nothing else is reinitialized.
     */
    public void modifyChannelId(String channelId, String sunChannelId) {
        channel = channelId;
        sunChannel = sunChannelId;
    }

    private void getUserInfo(final LoginResultInfo result, final String username, final int loginWay, final LoginListener listener) {
        // Before a successful login finishes, this fetches the user's LdBit, message list and VIP
        // level and merges them into the login reply. A failed login or game ids 8888 and 8787
        // skip the extra request. A failed user-info reply still lets the login finish with the
        // values from the login reply.
        if (result != null && result.code == 200 && !gameId.equals("8888") && !gameId.equals("8787")) {
            ApiRequester.getInstance().getUserInfo(result.data.uid, result.data.sign, new RequestCallback() {
                @Override
                public void callback(Object response) {
                    handleResponse((UserResultInfo) response);
                }

                public void handleResponse(UserResultInfo response) {
                    if (response != null && response.code == 200) {
                        result.data.ldbit = response.data.ldBit;
                        result.data.msglist = response.data.msgList;
                        result.data.viplevel = response.data.vipLevel;
                    }
                    loginResult(result, username, loginWay, listener);
                }
            });
        } else {
            loginResult(result, username, loginWay, listener);
        }
    }

    public void qqWxLogin(QQWXLoginInfo qqWxInfo, LoginListener listener) {
        // Builds a LoginInfo from a QQ or WeChat authorization and runs the normal login. Any
        // loginType other than "qq" is treated as wechat, and QQ logins send an empty appid. The
        // bind-phone pair is copied only when bindPhone is set.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.auth = qqWxInfo.openId;
        if (qqWxInfo.loginType.equals("qq")) {
            loginInfo.loginmode = "qq";
            loginInfo.appid = "";
        } else {
            loginInfo.appid = qqWxInfo.appId;
            loginInfo.loginmode = "wechat";
        }
        loginInfo.nickname = qqWxInfo.nickName;
        loginInfo.portraiturl = qqWxInfo.portraitUrl;
        loginInfo.outopenid = qqWxInfo.openId;
        if (qqWxInfo.bindPhone != null) {
            loginInfo.bindPhone = qqWxInfo.bindPhone;
            loginInfo.bindPhoneAuth = qqWxInfo.bindPhoneAuth;
        }
        login(loginInfo, listener);
    }

    public void setLoginResult(String result, LoginListener listener) {
        // Finishes a login from a JSON reply obtained elsewhere, with no username and loginWay 1.
        // A reply that Gson parses to null ends in the 1001 network error.
        Gson gson = new Gson();
        LoginResultInfo loginResultInfo = gson.fromJson(result, LoginResultInfo.class);
        loginResult(loginResultInfo, "", 1, listener);
    }

    public void loginResult(LoginResultInfo result, String username, int loginWay, LoginListener listener) {
        // Without a listener nothing happens, not even the session update.
        if (listener == null) {
            return;
        }

        if (result == null) {
            listener.callback(1001, "网络错误", null);
            return;
        }

        if (!gameId.equals("8888") && !gameId.equals("58") && !gameId.equals("6666")) {
            mLoginListener = listener;
        }

        // The session for this username is filled from the reply. It becomes mLoginSession only
        // when the reply has data.
        Session session = Session.getSession(mContext, username);
        LoginResultInfo.DataBean userInfo = result.data;

        // A different uid from the last user clears the cached messages and gifts, so one account
        // never sees another's.
        if (mUserId != null && userInfo != null && userInfo.uid != null && !mUserId.equals(userInfo.uid)) {
            clearData();
        }
        if (userInfo != null) {
            mUserId = userInfo.uid;
            session.sessionId = userInfo.uid;
            session.hasPhone = userInfo.isbindphone == 1;
            session.sign = userInfo.sign;
            session.userName = userInfo.username;
            session.loginInfo = userInfo.token;
            session.loginWay = loginWay;
            session.realName = userInfo.realname;
            session.timestamp = userInfo.timestamp;
            session.cardId = userInfo.cardID;
            session.isAdult = userInfo.isadult == 1;
            session.isRegister = userInfo.isreg == 1;
            session.firstlogin = userInfo.firstlogin == 1;
            try {
                if (userInfo.nickname != null) {
                    session.nickName = URLDecoder.decode(userInfo.nickname, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            session.avatarUrl = userInfo.portraiturl;
            // ldbit and vipLevel are numbers in the reply and are stored in the session as text.
            session.ldbit = userInfo.ldbit + "";
            session.mobile = userInfo.phone;
            session.notice = userInfo.msglist;
            session.isbindwxqq = userInfo.isbindwxqq;
            session.gametimes = userInfo.gametimes;
            session.createTime = userInfo.createTime;
            session.ldYunVerify = userInfo.ldYunVerify;
            session.popupsType = result.popupsType;
            session.deviceId = DeviceInfo.getDeviceId(mContext);
            // The sid fetched during init is attached, so later readers of the session find it
            // there.
            session.sid = mServerSid;
            session.thirdAccountList = userInfo.thirdAccountList;
            session.unsetPassword = userInfo.unsetPassword;
            mLoginSession = session;
            mLoginSession.vipLevel = userInfo.viplevel + "";
        }

        // errorSession carries the server's message, popup type and title to failing listeners
        // without touching mLoginSession.
        Session errorSession = new Session();
        errorSession.errorMessage = result.message;
        errorSession.errorType = result.popupsType;
        errorSession.errorTitle = result.msgTitle;
        // Server code 12 asks for SMS verification and is reported as 3004. Without a session, the
        // listener gets an empty session whose mobile is an empty string.
        if (result.code == 12) {
            if (mLoginSession != null) {
                listener.callback(3004, "需要验证手机短信", mLoginSession);
            } else {
                Session emptySession = new Session();
                emptySession.mobile = "";
                listener.callback(3004, "需要验证手机短信", emptySession);
            }
            return;
        }

        // Server code 1002 is passed on as 1006, together with the error session.
        if (result.code == 1002) {
            listener.callback(1006, result.message, errorSession);
            return;
        }

        // Codes 27 and 31 are turned into success, and the session is flagged either to force ID
        // card verification or to show a notice.
        if (result.code == 27) {
            result.code = 200;
            mLoginSession.isForceVerifyCardId = true;
        } else if (result.code == 31) {
            result.code = 200;
            mLoginSession.isShowNotice = true;
        }
        // On success the session is marked logged in with auto login on, and it is saved before
        // the broadcasts and follow-up requests below.
        if (result.code == 200 && mLoginSession != null) {
            mLoginSession.isLogin = true;
            mLoginSession.autoLogin = 1;
            AccountFileSystem.getInstance().syncSaveUserData(mContext, mLoginSession);
            syncUserInfo(mLoginSession);

            // Game ids 58 and 12345 also get a package-local USER_LOGIN broadcast.
            if (gameId != null && (gameId.equals("58") || gameId.equals("12345")) && mContext != null) {
                Intent intent = new Intent("com.ld.sdk.USER_LOGIN");
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            //获取预约信息
            getUserBespeakInfo(null);

            ImageUploader.getInstance().onLogin(mContext, mLoginSession.sessionId);

            // These four game ids also prefetch gift packages, which fills the received-package
            // cache.
            if (gameId.equals("58") || gameId.equals("6666")
                    || gameId.equals("8888") || gameId.equals("8787")) {
                getPackageData(null);
            }
            // A first login is reported as a registration. ldDataReport skips it when
            // registerAccount already reported this uid.
            ldDataReport(session.firstlogin ? "REGISTER" : "LOGIN");
            listener.callback(1000, result.message, mLoginSession);
        } else {
            // The failure text is the server's message when it has one. Otherwise it is a
            // data-parse text for a non-zero code, and the network error text for code 0.
            String errorInfo = "网络异常！";
            if (result.code != 0) {
                errorInfo = result.message != null && !result.message.equals("") ? result.message : "数据解析异常";
            } else {
                errorInfo = result.message != null && !result.message.equals("") ? result.message : errorInfo;
            }
            // Game id 58 gets the raw code with mLoginSession, created empty if needed, carrying
            // the popup type. Other game ids get 1001, except QR code logins (loginWay 5), which
            // also get the raw code.
            if (gameId.equals("58")) {
                if (mLoginSession == null) {
                    mLoginSession = new Session();
                }
                mLoginSession.popupsType = result.popupsType;
                listener.callback(result.code, errorInfo, mLoginSession);
            } else {
                listener.callback(loginWay == 5 ? result.code : 1001, errorInfo, errorSession);
            }
        }
    }

    public void startKeepAlive(final NetGatewayListener listener) {
        // Runs only for a logged-in user, and only when the init data enabled isOnlineNet or
        // gameId is 6666. The listener hears only successful replies, and failures produce no
        // callback.
        if (!isLogin()) {
            return;
        }
        if (mInitResult != null && mInitResult.isOnlineNet == 1 || gameId.equals("6666")) {
            AccountApi.getInstance(mContext).keepAlive(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object response) {
                    handleResponse((ApiResponse<NetGatewayInfo>) response);
                }

                public void handleResponse(ApiResponse<NetGatewayInfo> result) {
                    if (result != null && result.isSuccess()) {
                        listener.callback(result.data);
                    }
                }
            });
        }
    }

    public void logoutPage(int mainLogout) {
        // mainLogout decides what is kept. 2 keeps the saved account but turns auto login off. 90
        // also clears the saved token and then continues as 2. 89 suppresses the exit broadcast. 4
        // and 2 select other description texts.
        if (!isLogin()) {
            return;
        }
        try {
            // Caches are dropped and the flag is cleared first. The session object itself
            // survives, so its token is still there for loginOut below.
            mLoginSession.isLogin = false;
            msgInfos = null;
            mReceivedListBeans = null;
            mGiftListBeans = null;
            bespeakList = null;
            // The logout request is sent before case 90 clears loginInfo, so it still carries the
            // token.
            loginOut();
            if (gameId != null && (gameId.equals("58") || gameId.equals("12345")) && mContext != null) {
                Intent intent = new Intent("com.ld.sdk.USER_LOGOUT");
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            TcpManager.getInstance().closeTcp();
            clearData();
            // Case 2 saves the account only when a token exists. Case 90 always saves, after
            // blanking the token.
            if (mainLogout == 2) {
                mLoginSession.autoLogin = 0;
                if (mLoginSession.loginInfo != null && !mLoginSession.loginInfo.equals("")) {
                    AccountFileSystem.getInstance().syncSaveUserData(mContext, mLoginSession);
                }
            } else if (mainLogout == 90) {
                mLoginSession.autoLogin = 0;
                mLoginSession.loginInfo = "";
                AccountFileSystem.getInstance().syncSaveUserData(mContext, mLoginSession);
                mainLogout = 2;
            }

            // The exit broadcast goes out only when loginResult kept a login listener. Example:
            // mainLogout 90 has become 2 by now, so the intent carries code 2 with the logout
            // description.
            if (mLoginListener != null && mainLogout != 89) {
                String desc = "退出游戏";
                if (mainLogout == 4) {
                    desc = "注销账号";
                } else if (mainLogout == 2) {
                    desc = "退出登录";
                }

                Intent intent = new Intent();
                intent.putExtra("code", mainLogout);
                intent.putExtra("desc", desc);
                intent.setPackage(mContext.getPackageName());
                intent.setAction("ld_exit_login");
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginOut() {
        if (mLoginSession == null) {
            return;
        }

        // The reply is ignored, and local logout does not wait for it.
        ApiRequester.getInstance().logout(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
            }
        });
    }

    public void tovoidUser(final RequestListener listener) {
        // Requests account cancellation with the session's uid and token, and answers 1001 at once
        // when no session exists. The local session and caches are left as they are.
        if (mLoginSession != null) {
            ApiRequester.getInstance().voidUser(mLoginSession.sessionId, mLoginSession.loginInfo,
                    new RequestCallback() {
                        @Override
                        public void callback(Object response) {
                            handleResponse((ApiResponse) response);
                        }

                        public void handleResponse(ApiResponse result) {
                            if (checkResult(result, listener)) {
                                listener.callback(1000, result.message);
                            }
                        }
                    });
        } else {
            listener.callback(1001, "未登录");
        }
    }

    public void wenUnBindQQWX(String type) {
        // Changes only the local bind state and sends no request.
        updateBindStatus(type);
    }

    private void updateBindStatus(String type) {
        // isbindwxqq is 1 for WeChat bound, 2 for QQ, 3 for both and 0 for neither, as bindWX and
        // bindQQ set it. Unbinding one side from 3 leaves the other: 3 becomes 2 for WX and 1 for
        // QQ. From any other value the result is 0. type must be non-null.
        if (type.equals("WX") || type.equals("wx")) {
            mLoginSession.isbindwxqq = mLoginSession.isbindwxqq == 3 ? 2 : 0;
        } else if (type.equals("QQ") || type.equals("qq")) {
            mLoginSession.isbindwxqq = mLoginSession.isbindwxqq == 3 ? 1 : 0;
        }
    }

    public void unBindQQWX(final String type, final RequestListener listener) {

        // Reads the session's uid and token directly, so mLoginSession must exist. The local bind
        // state changes only after a 200 reply.
        ApiRequester.getInstance().unBindThird(mLoginSession.sessionId, mLoginSession.loginInfo, type, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (checkResult(result, listener)) {
                    updateBindStatus(type);
                    listener.callback(1000, result.message);
                }
            }
        });
    }

    public void bindQQ(String openId, String accessToken, String nickName, final RequestListener listener) {
        ApiRequester.getInstance().bindQQ(mLoginSession.sessionId, mLoginSession.loginInfo, openId, accessToken, nickName, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (checkResult(result, listener)) {
                    if (result != null && result.isSuccess()) {
                        // Example: WeChat already bound (1) becomes 3, and any other value becomes
                        // 2. The listener gets the new value as text in place of a message.
                        mLoginSession.isbindwxqq = mLoginSession.isbindwxqq == 1 ? 3 : 2;
                    }
                    listener.callback(1000, mLoginSession.isbindwxqq + "");
                }
            }
        });
    }

    public void bindWX(String openId, String accessToken, final RequestListener listener) {
        ApiRequester.getInstance().bindWX(mLoginSession.sessionId, mLoginSession.loginInfo, openId, accessToken, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (checkResult(result, listener)) {
                    if (result != null && result.isSuccess()) {
                        // Example: QQ already bound (2) becomes 3, and any other value becomes 1.
                        // The new value is returned as text.
                        mLoginSession.isbindwxqq = mLoginSession.isbindwxqq == 2 ? 3 : 1;
                    }
                    listener.callback(1000, mLoginSession.isbindwxqq + "");
                }
            }
        });
    }

    public void cancelAccountVerify(String sessionId, String token, final RequestListener listener) {
        // Passes the given pair to verifySms with type cancel. Only a 200 reply reaches the
        // listener as 1000.
        ApiRequester.getInstance().verifySms(sessionId, token, "cancel", new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (checkResult(result, listener)) {
                    listener.callback(1000, result.message);
                }
            }
        });
    }


    /**
     * Drops only the message and received-package caches. The gift list and bookings are left for
     * logoutPage to clear.
     */
    private void clearData() {
        msgInfos = null;
        mReceivedListBeans = null;
    }

    public void registerAccount(final AccountInfo accountInfo, final RequestListener listener) {
        if (!isInit) {
            listener.callback(2002, "用户未初始化！");
            return;
        }

        // VerifyDesc returns an empty string for valid input. Any other text becomes the 1004
        // error.
        String message = VerifyDesc.accountRegister(accountInfo.userName, accountInfo.password, accountInfo.confirmNewPwd);
        if (!message.equals("")) {
            listener.callback(1004, message);
            return;
        }

        ApiRequester.getInstance().register(accountInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((LoginResultInfo) response);
            }

            public void handleResponse(LoginResultInfo result) {
                // A successful registration records the uid and reports REGISTER but creates no
                // session. The user still has to log in afterwards.
                if (result != null && result.code == 200 && result.data != null) {
                    mUserId = result.data.uid;
                    listener.callback(1000, result.message);
                    ldDataReport("REGISTER");
                } else {
                    listener.callback(1001, result == null ? "网络异常！" : result.message);
                }
            }
        });
    }

    private void ldDataReport(String type) {
        // REGISTER is sent at most once per uid in this process, while LOGIN is sent every time.
        // Example: registerAccount reports uid 42, and that user's first login later asks for
        // REGISTER again and is skipped. The reply is ignored.
        if (type.equals("REGISTER") && reportUserUid.contains(mUserId)) {
            return;
        }
        if (type.equals("REGISTER")) {
            reportUserUid.add(mUserId);
        }
        AccountApi.getInstance(mContext).reportData(type, mUserId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
            }
        });
    }

    public void bindPhone(final AccountInfo accountInfo, final RequestListener listener) {
        String message = VerifyDesc.phoneAndCodeValidation(accountInfo.phone, accountInfo.verifyCode);
        if (!message.equals("")) {
            listener.callback(1004, message);
            return;
        }

        // Uses mUserId from the last login or registration rather than the session, so no session
        // object is read here.
        ApiRequester.getInstance().bindPhone(mUserId, accountInfo.phone, accountInfo.verifyCode, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                dealVerifyResult(result, accountInfo.phone, listener);
            }
        });
    }

    public void modifyPhone(final AccountInfo info, final RequestListener listener) {
        String message = VerifyDesc.phoneAndCodeValidation(info.newPhone, info.verifyCode);
        if (!message.equals("")) {
            listener.callback(1004, message);
            return;
        }

        // Reads the session's uid and token directly, so mLoginSession must exist. The server gets
        // both the old and the new number.
        ApiRequester.getInstance().modifyPhone(mLoginSession.sessionId, mLoginSession.loginInfo, info.phone, info.newPhone, info.verifyCode,
                new RequestCallback() {
                    @Override
                    public void callback(Object response) {
                        handleResponse((ApiResponse) response);
                    }

                    public void handleResponse(ApiResponse result) {
                        dealVerifyResult(result, info.newPhone, listener);
                    }
                });
    }


    public void unBindPhone(final AccountInfo info, final RequestListener listener) {
        if (!isLogin()) {
            listener.callback(2002, "用户未登录！");
            return;
        }
        String message = VerifyDesc.phoneAndCodeValidation(info.phone, info.verifyCode);
        if (!message.equals("")) {
            listener.callback(1004, message);
            return;
        }
        // Unbinding checks the SMS code with type modifyphone through verifySms, the same request
        // smsVerify uses.
        ApiRequester.getInstance().verifySms(info.phone, info.verifyCode, "modifyphone", new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                dealVerifyResult(result, info.phone, listener);
            }
        });
    }

    /**
     * Shared success path for the phone calls. After a 200 reply the session is marked as having a
     * phone with the given number, and then the listener gets 1000.
     */
    private void dealVerifyResult(ApiResponse result, String phone, final RequestListener listener) {
        if (!checkResult(result, listener)) {
            return;
        }
        if (mLoginSession != null) {
            mLoginSession.hasPhone = true;
            mLoginSession.mobile = phone;
        }

        listener.callback(1000, result.message);
    }

    public void waitCode(String phone, VerifyCodeType type, final RequestListener listener) {
        if (!isInit()) {
            listener.callback(1001, "用户未初始化！");
            return;
        }
        String message = VerifyDesc.phoneValidation(phone);
        if (!message.equals("")) {
            listener.callback(1004, message);
            return;
        }

        String smsType = getType(type);
        // mUserId is sent as it stands, so before any login or registration it may be null.
        ApiRequester.getInstance().sendVerifyCode(phone, smsType, mUserId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (result != null && result.code == 200) {
                    listener.callback(1000, result.message);
                } else {
                    listener.callback(1001, result == null ? "网络异常！" : result.message);
                }
            }
        });
    }

    public void waitCode(String phone, VerifyCodeType type, final VerifyCodeCallback callback) {
        if (!isInit()) {
            callback.callback(1001, "用户未初始化！", "");
            return;
        }
        String message = VerifyDesc.phoneValidation(phone);
        if (!message.equals("")) {
            callback.callback(1004, message, "");
            return;
        }
        String smsType = getType(type);
        ApiRequester.getInstance().sendVerifyCode(phone, smsType, mUserId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (result != null && result.code == 200) {
                    // Gson reads untyped JSON numbers as Double, so a numeric data field is passed
                    // on in that form: 60 arrives as "60.0". Data of any other type gives an empty
                    // string.
                    if (result.data instanceof String) {
                        callback.callback(1000, result.message, (String) result.data);
                    } else if (result.data instanceof Double) {
                        callback.callback(1000, result.message, String.valueOf(result.data));
                    } else {
                        callback.callback(1000, result.message, "");
                    }
                } else {
                    callback.callback(1001, result == null ? "网络异常！" : result.message, "");
                }
            }
        });
    }

    private String getType(VerifyCodeType type) {
        String smsType = "";
        // Maps the code type to the server's SMS type text. Unmapped types give an empty string,
        // and a null type throws from the switch.
        switch (type) {
            case TYPE_FIND_PASSWORD_CODE:
                smsType = "pwd";
                break;
            case TYPE_BANG_PHONE_CODE:
                smsType = "bindphone";
                break;
            case TYPE_UNBIND_PHONE_CODE:
                smsType = "modifyphone";
                break;
            case TYPE_USER_GET_VERIFY_SMS_PHONE:
            case TYPE_USER_GET_PHONE_LOGIN_VERIFY_SMS:
                smsType = "login";
                break;
            case TYPE_RECEIVE_PACKAGE:
                smsType = "package";
                break;
            case TYPE_LOGOFF_ACCOUNT:
                smsType = "cancel";
                break;
            case TYPE_SECOND_VERIFY:
                smsType = "secondVerify";
                break;
            case TYPE_BIND_WECHAT:
                smsType = "bindwechat";
                break;
            case TYPE_BIND_QQ:
                smsType = "bindqq";
                break;
        }
        return smsType;
    }

    public void smsVerify(final String mobile, String verifyCode, VerifyCodeType type, final RequestListener listener) {
        // Unlike the other SMS paths, this needs neither init nor login and does no local
        // validation.
        ApiRequester.getInstance().verifySms(mobile, verifyCode, getType(type), new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (result != null && result.code == 200) {
                    listener.callback(1000, result.message);
                } else {
                    listener.callback(1001, result == null ? "网络异常！" : result.message);
                }
            }
        });
    }


    public void verifyIdCard(final AccountInfo info, final RequestListener listener) {
        // Needs both the login flag and a non-empty uid.
        if (!isLogin() || mUserId == null || mUserId.equals("")) {
            listener.callback(2002, "用户未登录！");
            return;
        }

        String message = VerifyDesc.verifyIdCard(info.card, info.realName);
        if (!message.equals("")) {
            listener.callback(1004, message);
            return;
        }

        ApiRequester.getInstance().verifyIdCard(mUserId, info.card, info.realName, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((VerifyCardIdResultInfo) response);
            }

            public void handleResponse(VerifyCardIdResultInfo result) {
                if (result != null && result.code == 200) {
                    if (mLoginSession != null && result.isSuccess()) {
                        mLoginSession.cardId = info.card;
                        mLoginSession.realName = info.realName;
                        mLoginSession.isAdult = result.data.isadult == 1;
                        mLoginSession.authstatus = result.data.authstatus;
                    }
                    // On a 200 reply the listener's code is the server's authstatus, not 1000. The
                    // session is updated only when isSuccess also holds.
                    listener.callback(result.data.authstatus, result.message);
                } else {
                    listener.callback(1001, result != null ? result.message : "网络异常！");
                }
            }
        });
    }

    public void modifyPwdByOldPwd(final AccountInfo accountInfo, final RequestListener listener) {
        if (!checkLogin(listener)) {
            return;
        }
        // Invalid passwords return here without calling the listener.
        if (!VerifyDesc.passwordValidation(mContext, accountInfo.password, accountInfo.confirmNewPwd)) {
            return;
        }

        ApiRequester.getInstance().modifyPwd(mLoginSession.sessionId, mLoginSession.loginInfo, accountInfo.oldPassword, accountInfo.password,
                new RequestCallback() {
                    @Override
                    public void callback(Object response) {
                        handleResponse((ApiResponse) response);
                    }

                    public void handleResponse(ApiResponse result) {
                        modifyPassword(result, listener);
                    }
                });
    }

    public void findPassword(final AccountInfo info, final RequestListener listener) {
        String message = VerifyDesc.phoneAndCodePasswordValidation(info.phone, info.password, info.verifyCode);
        if (!message.equals("")) {
            listener.callback(1004, message);
            return;
        }
        ApiRequester.getInstance().resetPassword(info.phone, info.password, info.verifyCode, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                modifyPassword(result, listener);
            }
        });
    }

    /**
     * Shared by both password paths: 1000 on a 200 reply, otherwise checkResult reports 1001.
     */
    private void modifyPassword(ApiResponse result, final RequestListener listener) {
        if (!checkResult(result, listener)) {
            return;
        }
        listener.callback(1000, result.message);
    }

    public void uploadPortrait(final String avatarUrl, final RequestListener listener) {
        if (!isLogin()) {
            listener.callback(3000, "用户未登录！");
            return;
        }

        // The update sends avatar and nickname together, so the current nickname is sent again
        // unchanged. The session changes only after a 200 reply and is then saved.
        ApiRequester.getInstance().updateUserInfo(avatarUrl, mLoginSession.nickName, mLoginSession.sessionId, mLoginSession.loginInfo,
                new RequestCallback() {
                    @Override
                    public void callback(Object response) {
                        handleResponse((ApiResponse) response);
                    }

                    public void handleResponse(ApiResponse result) {
                        if (!checkResult(result, listener)) {
                            return;
                        }
                        mLoginSession.avatarUrl = avatarUrl;
                        syncUserInfo(mLoginSession);
                        listener.callback(1000, result.message);
                    }
                });
    }

    public void updateNickName(final AccountInfo info, final RequestListener listener) {
        if (!checkLogin(listener)) {
            return;
        }
        // A rejected nickname returns without calling the listener.
        if (!VerifyDesc.nickNameValidation(mContext, info.nickName)) {
            return;
        }


        // Mirrors uploadPortrait: the current avatar is sent again alongside the new nickname.
        ApiRequester.getInstance().updateUserInfo(mLoginSession.avatarUrl, info.nickName, mLoginSession.sessionId, mLoginSession.loginInfo,
                new RequestCallback() {
                    @Override
                    public void callback(Object response) {
                        handleResponse((ApiResponse) response);
                    }

                    public void handleResponse(ApiResponse result) {
                        if (!checkResult(result, listener)) {
                            return;
                        }
                        mLoginSession.nickName = info.nickName;
                        syncUserInfo(mLoginSession);
                        listener.callback(1000, result.message);
                    }
                });
    }

    public void getVipInfo(final VipInfoListener listener) {
        if (!isLogin()) {
            // null covers both a logged-out user and a failed reply.
            listener.callback(null);
            return;
        }
        AccountApi.getInstance(mContext).getVipInfo(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<VipInfo>) response);
            }

            public void handleResponse(ApiResponse<VipInfo> result) {
                if (listener == null) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    listener.callback(result.data);
                } else {
                    listener.callback(null);
                }
            }
        });
    }

    public void getUserBespeakInfo(final UploadImageListListener listener) {
        // mLoginSession must exist. The cache is replaced only on code 0, while any listener gets
        // every result, including the code and text of a failure.
        AccountApi.getInstance(mContext).getBespeakInfo(mLoginSession.sessionId, mLoginSession.loginInfo, new StringCallback() {
            @Override
            public void callback(String response) {
                BespeakResult result = BespeakResult.parse(response);
                if (result.code == 0) {
                    bespeakList = result.list;
                }
                if (listener != null) {
                    listener.callBack(result.code, result.info, result.list);
                }
            }
        });
    }

    public void onBespeak(final String bespeakId, final RequestListener listener) {
        AccountApi.getInstance(mContext).bespeak(bespeakId, mLoginSession.sessionId, mLoginSession.loginInfo, new StringCallback() {
            @Override
            public void callback(String response) {
                if (listener != null) {
                    // Success is detected by the raw reply containing "code":0 rather than by
                    // parsing it. The booking id is added to the cache once, and only when a
                    // listener is given, since the whole block sits inside that check.
                    boolean isSuccess = response.contains("\"code\":0");
                    if (isSuccess) {
                        if (bespeakList == null) {
                            bespeakList = new ArrayList<>();
                        }
                        if (!bespeakList.contains(bespeakId)) {
                            bespeakList.add(bespeakId);
                        }
                    }
                    listener.callback(isSuccess ? 0 : 1, isSuccess ? "预约成功" : "预约失败");
                }
            }
        });
    }


    public boolean isBespeak(int id) {
        if (bespeakList != null) {
            for (String key : bespeakList) {
                // Compares against the decimal text of id, and returns false before any bookings
                // are loaded.
                if (key.equals(id + "")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void getLdBitNum(final LdBitListener listener) {
        // When not logged in, the listener is never called.
        if (!isLogin()) {
            return;
        }
        AccountApi.getInstance(mContext).getLdBit(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((LdBitResultInfo) response);
            }

            public void handleResponse(LdBitResultInfo result) {
                if (listener != null) {
                    if (result != null && result.code == 200 && result.data != null) {
                        listener.ldBit(1000, result.message, result.data.ldbitnum, result.data.ldscore, result.data.order_status, result.data.vipdiscount, result.data.ldbitcharge);
                    } else {
                        // A failure passes empty strings and 0 for the VIP discount.
                        listener.ldBit(1001, result == null ? "网络异常！" : result.message, "", "", "", 0, "");
                    }
                }
            }
        });
    }

    public void getGiftData(int gameId, final GameInfoListener listener) {
        // gameId 0 means the store game id from the init reply, so before that reply it yields null.
        if (!isInit() || (gameId == 0 && mInitResult == null)) {
            listener.listener(null);
            return;
        }
        if (gameId == 0) {
            gameId = mInitResult.ldStoreGameId;
        }
        AccountApi.getInstance(mContext).getStoreGameInfo(gameId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<List<GameInfoBean>>) response);
            }

            public void handleResponse(ApiResponse<List<GameInfoBean>> result) {
                if (result != null && result.isSuccess() && !result.data.isEmpty()) {
                    listener.listener(result.data.get(0));
                } else {
                    listener.listener(null);
                }
            }
        });
    }

    public void getMyPackage(final PackageCallback listener) {
        // Returns the cached received list without a request. It is null before getPackageData has
        // filled it.
        listener.callback(mReceivedListBeans);
    }

    public void getNewMyPackage(final PackageCallback listener) {
        // Refreshes the packages and then hands the listener the received list instead of the
        // unreceived list that getPackageData produces. That list is null when the reply failed
        // and nothing was cached before.
        PackageCallback callback = new PackageCallback() {
            @Override
            public void callback(List<PackageResultInfo.DataBean.ReceivedlistBean> receivedlistBeans) {
                listener.callback(mReceivedListBeans);
            }
        };
        getPackageData(callback);
    }

    public void getPackageData(final PackageCallback listener) {
        if (!isLogin()) {
            if (listener != null) {
                listener.callback(null);
            }
            return;
        }

        AccountApi.getInstance(mContext).getPackage(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((PackageResultInfo) response);
            }

            public void handleResponse(PackageResultInfo result) {
                if (result == null) {
                    if (listener != null) {
                        listener.callback(null);
                    }
                    return;
                }

                // Received packages of the store game move to the front. Each one goes to index 0,
                // so they end up in reverse order: [A other, B store, C store] becomes [C, B, A].
                // Without init data the list is kept as sent.
                if (result.isSuccess() && result.data.receivedlist != null) {
                    if (mInitResult != null) {
                        List<PackageResultInfo.DataBean.ReceivedlistBean> receivedlistBeans = new ArrayList<>();
                        for (PackageResultInfo.DataBean.ReceivedlistBean bean : result.data.receivedlist) {
                            if (bean.gameid == mInitResult.ldStoreGameId) {
                                receivedlistBeans.add(0, bean);
                            } else {
                                receivedlistBeans.add(bean);
                            }
                        }
                        mReceivedListBeans = receivedlistBeans;
                    } else {
                        mReceivedListBeans = result.data.receivedlist;
                    }
                }

                // The listener gets a fresh list of the unreceived packages, empty when the reply
                // had none, and the same list is kept in mGiftListBeans.
                if (result.isSuccess()) {
                    List<PackageResultInfo.DataBean.ReceivedlistBean> packageList = new ArrayList<>();
                    if (result.data.unreceivedlist != null) {
                        packageList.addAll(result.data.unreceivedlist);
                    }
                    mGiftListBeans = packageList;
                    if (listener != null) {
                        listener.callback(packageList);
                    }
                } else if (listener != null) {
                    listener.callback(null);
                }
            }
        });
    }

    public boolean isReceivePackage(int id) {
        // Matches by id in the cached received list. It is false when logged out or when nothing
        // is cached.
        if (!isLogin() || mReceivedListBeans == null) {
            return false;
        }
        for (PackageResultInfo.DataBean.ReceivedlistBean bean : mReceivedListBeans) {
            if (bean.id == id) {
                return true;
            }
        }
        return false;
    }

    public void addReceivePackage(int id, String gameName, String giftCode, String type) {
        try {
            if (mReceivedListBeans == null) {
                mReceivedListBeans = new ArrayList<>();
            }
            // The full bean from the last unreceived list is preferred when its id matches and it
            // is not already received. Otherwise a minimal bean is built from the arguments.
            // Either way the new entry goes to the front.
            if (mGiftListBeans != null && mGiftListBeans.size() > 0) {
                for (PackageResultInfo.DataBean.ReceivedlistBean bean : mGiftListBeans) {
                    if (bean.id == id && !mReceivedListBeans.contains(bean)) {
                        mReceivedListBeans.add(0, bean);
                        return;
                    }
                }
            }
            PackageResultInfo.DataBean.ReceivedlistBean bean = new PackageResultInfo.DataBean.ReceivedlistBean();
            bean.id = id;
            bean.gameName = gameName;
            bean.packageCode = giftCode;
            bean.packageDesc = type;

            mReceivedListBeans.add(0, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void addReceivePackage(PackageResultInfo.DataBean.ReceivedlistBean data) {
        try {
            if (mReceivedListBeans == null) {
                mReceivedListBeans = new ArrayList<>();
            }
            // Adds the bean to the front with no duplicate check.
            mReceivedListBeans.add(0, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String querGiftCode(String id) {
        // Returns the code of the first cached package whose id text equals id, or an empty string
        // when none matches.
        String giftCode = "";
        if (mReceivedListBeans != null) {
            for (PackageResultInfo.DataBean.ReceivedlistBean bean : mReceivedListBeans) {
                if (id.equals("" + bean.id)) {
                    giftCode = bean.packageCode;
                    break;
                }
            }
        }
        return giftCode;
    }

    public void receivePackageCode(String packageNum, String gameId, String gameServer, final ReceiveGiftCallback listener) {
        // mLoginSession must exist. The result code and message pass through unchanged, and the
        // gift code comes from the first returned package. A missing reply gives -2.
        AccountApi.getInstance(mContext).receivePackageCode(packageNum, gameId, gameServer, mLoginSession.sessionId,
                mLoginSession.loginInfo, new RequestCallback() {
                    @Override
                    public void callback(Object response) {
                        handleResponse((ApiResponse<List<PackageResultInfo.DataBean.ReceivedlistBean>>) response);
                    }

                    public void handleResponse(ApiResponse<List<PackageResultInfo.DataBean.ReceivedlistBean>> result) {
                        if (result != null) {
                            String code = (result.data != null && result.data.size() > 0) ? result.data.get(0).packageCode : "";
                            listener.callback(result.code, result.message, code);
                        } else {
                            listener.callback(-2, "网络错误", "");
                        }
                    }
                });
    }

    public void getActiveDetails(LdBitDetailsListener listener) {
        // Without a session the listener gets null at once and nothing is queued.
        if (mLoginSession == null) {
            listener.detailsInfo(null);
            return;
        }
        if (ldBitDetailsListeners == null) {
            ldBitDetailsListeners = new ArrayList<>();
        }
        // A call made while a request is running joins the queue and shares that request's one
        // reply.
        if (!ldBitDetailsListeners.isEmpty()) {
            ldBitDetailsListeners.add(listener);
            return;
        }
        ldBitDetailsListeners.add(listener);
        AccountApi.getInstance(mContext).getLdBitDetails(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((DetailsResult) response);
            }

            public void handleResponse(DetailsResult result) {
                resultDetailsData(result);
            }
        });
    }

    private void resultDetailsData(DetailsResult result) {
        // Every queued listener gets the same result. The queue is then emptied, so the next call
        // sends a new request.
        if (ldBitDetailsListeners != null) {
            for (LdBitDetailsListener listener : ldBitDetailsListeners) {
                if (listener != null) {
                    listener.detailsInfo(result);
                }
            }
            ldBitDetailsListeners.clear();
        }
    }

    public void entry_game(GameInfo gInfo, final RequestListener listener) {
        // mLoginSession must exist, and the sign is sent rather than loginInfo. Success is
        // reported with code 0, unlike the 1000 used elsewhere, while failures still get 1001 from
        // checkResult.
        ApiRequester.getInstance().enterGame(mLoginSession.sessionId, mLoginSession.sign, gInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (!checkResult(result, listener)) {
                    return;
                }
                if (listener != null) {
                    listener.callback(0, result.message);
                }
            }
        });
    }

    public void onFunnel(String type, String desc, final RequestListener listener) {
        // Works without login or init data by sending empty ids. The raw reply text reaches the
        // listener with code 0.
        String userId = mLoginSession != null ? mLoginSession.sessionId : "";
        String storeGameId = mInitResult != null ? mInitResult.ldStoreGameId + "" : "";
        AccountApi.getInstance(mContext).reportFunnel(type, desc, userId, storeGameId, new StringCallback() {
            @Override
            public void callback(String response) {
                listener.callback(0, response);
            }
        });
    }

    private boolean checkLogin(final RequestListener listener) {
        // Checks run in this order: a null listener gives a silent false, then missing init gives
        // 2002, then missing login gives 3000.
        if (listener == null) {
            return false;
        }

        if (!isInit()) {
            listener.callback(2002, "用户未初始化！");
            return false;
        }

        if (!isLogin()) {
            listener.callback(3000, "用户未登录！");
            return false;
        }

        return true;
    }

    private boolean checkResult(final ApiResponse result, final RequestListener listener) {
        // Only code 200 passes. Anything else, including a null reply, is reported as 1001 when a
        // listener is given.
        if (result != null && result.code == 200) {
            return true;
        }

        if (listener != null) {
            listener.callback(1001, result == null ? "网络异常！" : result.message);
        }
        return false;
    }

    private void syncUserInfo(Session session) {
        AccountFileSystem.getInstance().syncSaveUserData(mContext, session);
    }

    //上传文章中的图片
    public void onArticleImageUpload(final String type, String path, OSSProgressCallback<PutObjectRequest> callback, final UploadImageListener listener) {
        ImageUploader.getInstance().uploadArticleImage(type, path, callback, listener);
    }

    //上传头像图片
    public void onAvatarImageUpload(String path, OSSProgressCallback<PutObjectRequest> callback, final UploadImageListener listener) {
        ImageUploader.getInstance().uploadAvatarImage(path, callback, listener);
    }

    //上传一组文章图片
    public void onAvatarImageListUpload(List<String> path, String type, OSSProgressCallback<PutObjectRequest> callback, final UploadImageListListener listener) {
        // Article image lists go under the appimg/article/ prefix with the caller's type.
        ImageUploader.getInstance().uploadImageList(path, type, "appimg/article/", callback, listener);
    }

    /**
     * 上传反馈图片
     */
    public void onFeedbackImageUpload(String path, OSSProgressCallback<PutObjectRequest> callback, final UploadImageListener listener) {
        ImageUploader.getInstance().uploadFeedbackImage(path, callback, listener);
    }

    /**
     * 上传反馈视频
     */
    public void onFeedbackVideoUpload(String path, OSSProgressCallback<PutObjectRequest> callback, UploadImageListener listener) {
        ImageUploader.getInstance().uploadFeedbackVideo(path, callback, listener);
    }

    public void onFeedbackImageUpload(List<String> path, OSSProgressCallback<PutObjectRequest> callback, final UploadImageListListener listener) {
        // Feedback image lists use type "0" and the appimg/feedback/ prefix.
        ImageUploader.getInstance().uploadImageList(path, "0", "appimg/feedback/", callback, listener);
    }

    public void getLDQVersionInfo(final RequestCallback<LDQInfoResult> callback) {
        AccountApi.getInstance(mContext).getLdqVersion(new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((LDQInfoResult) response);
            }

            public void handleResponse(LDQInfoResult result) {
                // The parsed reply goes straight to the caller, even when it is null.
                callback.callback(result);
            }
        });
    }

    public void getMsgList(final MsgListener listener) {
        // When listener is null, the message request still runs for a saved session so the cache
        // is filled. A non-empty cache is returned without a request. An empty cache is always
        // refetched.
        if ((isInit() && isLogin()) || (listener == null && mLoginSession != null)) {
            if (msgInfos != null && msgInfos.size() > 0 && listener != null) {
                listener.callback(msgInfos);
                return;
            }
            AccountApi.getInstance(mContext).getMsgList(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object response) {
                    handleResponse((ApiResponse<List<AccountMsgInfo>>) response);
                }

                public void handleResponse(ApiResponse<List<AccountMsgInfo>> result) {
                    if (result != null && result.isSuccess()) {
                        msgInfos = result.data;
                        if (msgInfos != null && msgInfos.size() > 0) {
                            for (AccountMsgInfo accountMsgInfo : msgInfos) {
                                // Only the first message with msgType 4 is removed. The break ends
                                // the for-each loop right after the removal, so iteration never
                                // continues over the changed list.
                                if (accountMsgInfo.msgType == 4) {
                                    msgInfos.remove(accountMsgInfo);
                                    break;
                                }
                            }
                        }
                        if (listener != null) {
                            listener.callback(msgInfos);
                        }
                    } else {
                        if (listener != null) {
                            listener.callback(null);
                        }
                    }
                }
            });
        } else if (listener != null) {
            listener.callback(null);
        }
    }


    public void getNotifyMsg(final MsgListener listener) {
        // Not cached, unlike getMsgList. null covers both a logged-out user and a failed reply.
        if (!isLogin()) {
            listener.callback(null);
            return;
        }
        AccountApi.getInstance(mContext).getNotifyMsg(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<List<AccountMsgInfo>>) response);
            }

            public void handleResponse(ApiResponse<List<AccountMsgInfo>> result) {
                if (result == null || !result.isSuccess()) {
                    if (listener != null) {
                        listener.callback(null);
                    }
                } else {
                    if (listener != null) {
                        listener.callback(result.data);
                    }
                }
            }
        });
    }

    public void getMyCoupon(final CouponCallback listener) {
        // Not cached. CouponResultInfo is returned on success, and null otherwise or when logged
        // out.
        if (!isLogin()) {
            listener.callback(null);
            return;
        }
        AccountApi.getInstance(mContext).getMyCoupon(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<CouponResultInfo>) response);
            }

            public void handleResponse(ApiResponse<CouponResultInfo> result) {
                if (result == null || !result.isSuccess()) {
                    if (listener != null) {
                        listener.callback(null);
                    }
                } else {
                    if (listener != null) {
                        listener.callback(result.data);
                    }
                }
            }
        });
    }

    public void getNotifyCoupon(final CouponCallback listener) {
        // Same pattern as getMyCoupon, but against the coupon notification request.
        if (!isLogin()) {
            listener.callback(null);
            return;
        }
        AccountApi.getInstance(mContext).getNotifyCoupon(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<CouponResultInfo>) response);
            }

            public void handleResponse(ApiResponse<CouponResultInfo> result) {
                if (result == null || !result.isSuccess()) {
                    if (listener != null) {
                        listener.callback(null);
                    }
                } else {
                    if (listener != null) {
                        listener.callback(result.data);
                    }
                }
            }
        });
    }

    public void getLoginQRCode(RequestListener listener) {
        // Needs no init or login. On success the QR code data is passed as text.
        ApiRequester.getInstance().getLoginQRCode(new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (result != null && result.isSuccess()) {
                    listener.callback(1000, (String) result.data);
                } else {
                    listener.callback(1001, result == null ? "获取二维码失败" : result.message);
                }
            }
        });
    }

    public void loginQRcodeVerify(String code, RequestListener listener) {
        if (!isLogin()) {
            listener.callback(1001, "未登录");
            return;
        }

        ApiRequester.getInstance().verifyLoginQrCode(mLoginSession.sessionId, mLoginSession.loginInfo, code, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                // Confirmation succeeds only on server code 21, not the usual 200.
                if (result != null && result.code == 21) {
                    listener.callback(1000, result.message);
                } else {
                    listener.callback(1001, result == null ? "网络异常！" : result.message);
                }
            }
        });
    }

    public void loginQRcodeRefuse(String code, RequestListener listener) {
        if (!isLogin()) {
            listener.callback(1001, "未登录");
            return;
        }

        ApiRequester.getInstance().refuseLoginQrCode(mLoginSession.sessionId, mLoginSession.loginInfo, code, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                // Refusal follows the usual rule: only a 200 reply becomes 1000.
                if (checkResult(result, listener)) {
                    listener.callback(1000, result.message);
                }
            }
        });
    }

    public void loginQRcodeScan(String code, RequestListener listener) {
        if (!isLogin()) {
            listener.callback(1001, "未登录");
            return;
        }

        ApiRequester.getInstance().scanLoginQrCode(mLoginSession.sessionId, mLoginSession.loginInfo, code, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                if (checkResult(result, listener)) {
                    listener.callback(1000, result.message);
                }
            }
        });
    }

    public void getBirthday(final BirthdayCardListener listener) {
        // An empty UserBirthdayInfo, never null, stands for not logged in or no data.
        if (!isLogin()) {
            listener.callback(new UserBirthdayInfo());
            return;
        }

        AccountApi.getInstance(mContext).getBirthday(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<UserBirthdayInfo>) response);
            }

            public void handleResponse(ApiResponse<UserBirthdayInfo> result) {
                if (result != null && result.isSuccess()) {
                    listener.callback(result.data);
                } else {
                    listener.callback(new UserBirthdayInfo());
                }
            }
        });
    }

    public void getPlayTime(final PlayTimeListener listener) {
        // 0 covers a logged-out user and a failed reply. A reply that is not an integer is caught,
        // and then the listener is not called.
        if (!isLogin()) {
            listener.callback(0);
            return;
        }

        ApiRequester.getInstance().getPlayTime(mLoginSession.sessionId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<String>) response);
            }

            public void handleResponse(ApiResponse<String> result) {
                try {
                    if (result != null && result.isSuccess()) {
                        listener.callback(Integer.parseInt(result.data));
                    } else {
                        listener.callback(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void generateUsername(final RequestListener listener) {
        // Codes: 0 with the generated name, 2 with the message when the server returns 44, 1
        // otherwise or before init.
        if (!isInit()) {
            listener.callback(1, "");
            return;
        }
        ApiRequester.getInstance().generateUsername(new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse) response);
            }

            public void handleResponse(ApiResponse result) {
                try {
                    if (result != null && result.isSuccess()) {
                        listener.callback(0, (String) result.data);
                    } else if (result != null && result.code == 44) {
                        listener.callback(2, result.message);
                    } else {
                        listener.callback(1, result != null ? result.message : "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Kept for the process after the first non-empty reply. It is not keyed by gameId, so a later
     * change of gameId keeps the old list.
     */
    private List<StrategyBean.StrategyListBean> strategyList;

    public void getStrategyList(final StrategyListener listener) {

        if (strategyList != null && !strategyList.isEmpty()) {
            listener.callback(strategyList);
            return;
        }
        AccountApi.getInstance(mContext).getStrategy(gameId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<StrategyBean>) response);
            }

            public void handleResponse(ApiResponse<StrategyBean> result) {
                if (result != null && result.isSuccess()) {
                    strategyList = result.data.strategyList;
                    listener.callback(strategyList);
                } else {
                    listener.callback(null);
                }
            }
        });
    }

    public void getTrustDevice(final RequestCallback<LinkedTreeMap<String, TrustDeviceBean>> callback) {
        // An empty map stands for a logged-out user or a failed reply. The request uses mUserId
        // with the session token.
        if (!isLogin()) {
            callback.callback(new LinkedTreeMap());
        } else {
            ApiRequester.getInstance().getTrustDevices(mUserId, mLoginSession.loginInfo, new RequestCallback() {
                @Override
                public void callback(Object response) {
                    handleResponse((ApiResponse) response);
                }

                public void handleResponse(ApiResponse<LinkedTreeMap<String, TrustDeviceBean>> result) {
                    if (result != null && result.isSuccess()) {
                        callback.callback(result.data);
                    } else {
                        callback.callback(new LinkedTreeMap());
                    }

                }
            });
        }
    }

    public void delTrustDevice(String deviceId, RequestListener listener) {
        // A logged-out user gets 1001 at once. Otherwise the device is removed with mUserId and
        // the session token.
        if (!isLogin()) {
            listener.callback(1001, "未登录");
        } else {
            ApiRequester.getInstance().deleteTrustDevice(mUserId, mLoginSession.loginInfo, deviceId, new RequestCallback() {
                @Override
                public void callback(Object response) {
                    handleResponse((ApiResponse) response);
                }

                public void handleResponse(ApiResponse result) {
                    if (result != null && result.isSuccess()) {
                        listener.callback(1000, result.message);
                    } else {
                        listener.callback(1001, result != null ? result.message : "网络错误");
                    }

                }
            });
        }
    }

    public void checkThirdAccount(String type, String appid, String openid, final RequestCallback<CheckThirdAccountBean> callback) {
        // Makes no state check. The parsed reply, possibly null, goes straight to the caller.
        ApiRequester.getInstance().checkThirdAccount(type, appid, openid, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((CheckThirdAccountBean) response);
            }

            public void handleResponse(CheckThirdAccountBean result) {
                callback.callback(result);
            }
        });
    }

    public String getServerSid() {
        return mServerSid;
    }

    private void requestServerSid(final RequestListener listener) {
        ApiRequester.getInstance().requestServerSid(new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<ServerSidResult>) response);
            }

            public void handleResponse(ApiResponse<ServerSidResult> result) {
                // On success the sid is stored in the field, in the device preferences and, when
                // the server asks for it, through ProviderUtils. The listener is told before the
                // ProviderUtils save.
                if (result != null && result.isSuccess()) {
                    mServerSid = result.data.sid;
                    UserPreference.getDevicePreference().setPrefString(mContext, "serverSid", result.data.sid);
                    listener.callback(1000, result.message);

                    if (result.data.isRequestService) {
                        ProviderUtils.saveServiceSid(mContext, mServerSid);
                    }
                } else {
                    listener.callback(1001, result == null ? "网络异常！" : result.message);
                }
            }
        });
    }

    /**
     * Set by the captcha callbacks in manMachine. The login reply handler reads
     * isVerifyInputSuccess to learn that a captcha was used, and then resets both flags.
     */
    public boolean isVerifyInputSuccess;
    public boolean isVerifyInputCancel;

    public void resetSuccessStatus(boolean showNetError) {
        // Clears all captcha state, and closes the check dialog only when showNetError is true.
        if (showNetError) {
            VerifyManager.getInstance().closeVerify();
        }
        isVerifyInputSuccess = false;
        isVerifyInputCancel = false;
        mCaptchaId = "";
        mCaptchaCode = "";
    }

    public void verifyShowToast(String msg) {
        VerifyManager.getInstance().showToast(msg);
    }

    public void manMachine(String params, boolean refresh) {
        // params is JSON for ManMachineVerifyBean. With refresh, the new captcha data goes into
        // the open check. Otherwise a new check starts, and its callbacks fill the captcha fields
        // that the next login consumes.
        ManMachineVerifyBean manMachineVerifyBean = new Gson().fromJson(params, ManMachineVerifyBean.class);
        if (refresh && manMachineVerifyBean != null) {
            VerifyManager.getInstance().refreshResult(manMachineVerifyBean.message, manMachineVerifyBean.data);
            return;
        }
        if (manMachineVerifyBean == null) {
            return;
        }
        VerifyManager.getInstance().startVerify(mContext, manMachineVerifyBean, new VerifyActionListener() {
            @Override
            public void submit(String captchaId, String code) {
                isVerifyInputSuccess = true;
                mCaptchaId = captchaId;
                mCaptchaCode = code;
            }

            @Override
            public void refresh(String captchaId, int showCount) {
                refreshCode(captchaId);
            }

            @Override
            public void cancel(String captchaId) {
                isVerifyInputCancel = true;
                isVerifyInputSuccess = false;
            }
        });
    }

    private void refreshCode(String captchaId) {
        ApiRequester.getInstance().refreshCode(captchaId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ManMachineVerifyBean) response);
            }

            public void handleResponse(ManMachineVerifyBean result) {
                // A missing reply shows a network error text in the check, with null data.
                VerifyManager.getInstance().refreshResult(result != null ? "" : "网络错误", result != null ? result.data : null);
            }
        });
    }

    public String getSignBody(String result) {
        return AccountApi.getInstance(mContext).signBody(result);
    }

    public String getSignHeader(String result) {
        return ApiRequester.getInstance().getSignHeader(result);
    }

    public String getNewDeviceId() {
        // Joins the device id and the server sid with a comma. Before a sid is fetched, string
        // concatenation makes the second part the text null.
        return DeviceInfo.getDeviceId(mContext) + "," + mServerSid;
    }

    public void getBubble(final RequestCallback<BubbleBean> callback) {
        // mLoginSession must exist. A failed reply produces no callback.
        ApiRequester.getInstance().getBubble(mLoginSession.sessionId, mLoginSession.sign, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<BubbleBean>) response);
            }

            public void handleResponse(ApiResponse<BubbleBean> result) {
                if (result != null && result.isSuccess()) {
                    callback.callback(result.data);
                }
            }
        });
    }

    public void checkRisk(RequestCallback<ApiResponse<CheckRiskBean>> callback) {
        // Returns null when no session exists. Otherwise the raw reply, which may itself be null,
        // reaches a non-null callback.
        if (mLoginSession == null) {
            callback.callback(null);
            return;
        }
        ApiRequester.getInstance().checkRisk(mLoginSession.sessionId, mLoginSession.loginInfo, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<CheckRiskBean>) response);
            }

            public void handleResponse(ApiResponse<CheckRiskBean> result) {
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    public void requestFaceAuth(String faceId, RequestCallback<ApiResponse<RequestFaceAuthBean>> callback) {
        // mLoginSession must exist. The raw reply is forwarded unchanged.
        ApiRequester.getInstance().requestFaceAuth(mLoginSession.sessionId, mLoginSession.loginInfo, faceId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<RequestFaceAuthBean>) response);
            }

            public void handleResponse(ApiResponse<RequestFaceAuthBean> result) {
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }

    public void getFaceAuthResult(String faceId, RequestCallback<ApiResponse<GetFaceAuthResultBean>> callback) {
        // Same as requestFaceAuth: the session must exist and the raw reply is forwarded.
        ApiRequester.getInstance().getFaceAuthResult(mLoginSession.sessionId, mLoginSession.loginInfo, faceId, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((ApiResponse<GetFaceAuthResultBean>) response);
            }

            public void handleResponse(ApiResponse<GetFaceAuthResultBean> result) {
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }
}
