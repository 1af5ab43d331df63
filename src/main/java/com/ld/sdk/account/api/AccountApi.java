/*
 * Each request gets common fields (game id, channel ids, device id, server sid, hot flag) plus the
 * caller's key-value pairs. It is recorded as a tagged Call in pending, posted on a cached thread
 * pool, and its result is handed back through a main-looper Handler. There the Call leaves pending
 * and the callback runs unless cancel marked it. A login reply with code 40 is held on the worker
 * thread while the captcha is answered through AccountMgr's flags; the post is then repeated with
 * the answer. init should come before requests, since the game id and secret feed every sign
 * header.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.changzhi.net.NetGatewayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.api.result.CouponResultInfo;
import com.ld.sdk.account.api.result.DetailsResult;
import com.ld.sdk.account.api.result.GameInfoBean;
import com.ld.sdk.account.api.result.LDQInfoResult;
import com.ld.sdk.account.api.result.LdBitResultInfo;
import com.ld.sdk.account.api.result.PackageResultInfo;
import com.ld.sdk.account.api.result.StrategyBean;
import com.ld.sdk.account.entry.info.AccountMsgInfo;
import com.ld.sdk.account.entry.info.UserBirthdayInfo;
import com.ld.sdk.account.entry.info.VipInfo;
import com.ld.sdk.account.listener.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The account server's request machinery: each request is a signed form post, sent off the main
 * thread; its reply is parsed into the caller's type and handed back on the main thread, null when
 * no reply came. Also the account server calls that AccountMgr makes directly.
 */
public class AccountApi {
    private static final String TAG = "AccountApi";
    /** the login reply code that asks for a captcha */
    static final int CODE_CAPTCHA = 40;
    /**
     * Built lazily under the class lock in getInstance; the first context passed is the one kept.
     */
    private static AccountApi instance;

    /**
     * The application context, so the singleton holds no Activity.
     */
    private final Context context;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a new thread when none is idle; a login waiting on a captcha holds its
     * thread for the whole wait.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * A concurrent set, so cancel can iterate it while requests are added on the caller's thread
     * and removed on the main thread.
     */
    private final Set<Call> pending = ConcurrentHashMap.newKeySet();
    /**
     * Empty until init, so a signature made earlier covers the body alone.
     */
    private String gameId = "";
    private String appSecret = "";
    /**
     * Sent with every request as "1" or "0".
     */
    private boolean isNewHot;

    /**
     * One request's cancellation state. Its fields are volatile because cancel writes them on one
     * thread while the worker and main threads read them.
     */
    private static class Call {
        final String tag;
        volatile boolean cancelled;
        /**
         * Set by post right after opening, so cancel can disconnect a request in flight; a captcha
         * retry replaces it with the second connection.
         */
        volatile HttpURLConnection connection;

        Call(String tag) {
            this.tag = tag;
        }
    }

    private AccountApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountApi getInstance(Context context) {
        if (instance == null) {
            instance = new AccountApi(context);
        }
        return instance;
    }

    /**
     * channel and sunChannel are not kept here; send reads the channel ids from AccountMgr on
     * every request.
     */
    public void init(String gameId, String channel, String sunChannel, String appSecret, boolean isNewHot) {
        this.gameId = gameId;
        this.appSecret = appSecret;
        this.isNewHot = isNewHot;
    }

    /**
     * Package-private; ApiRequester puts it in front of the signature in the sign header.
     */
    String getGameId() {
        return gameId;
    }

    /**
     * The body's signature: the MD5 of the body followed by the app secret, in hex.
     */
    public String signBody(String body) {
        try {
            // Body and secret are joined and then hashed as UTF-8 bytes: body "a=1" with secret
            // "s" digests "a=1s".
            byte[] digest = MessageDigest.getInstance("MD5").digest((body + appSecret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, e.g. -1 as "ff", so the 16
                // bytes always give 32 lowercase hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is a required algorithm on Java platforms; any failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the replies of the pending requests with that tag.
     */
    public void cancel(String tag) {
        // Matching is by tag. requestString uses the path as its tag, so those requests are
        // cancelled by path.
        for (Call call : pending) {
            if (call.tag.equals(tag)) {
                // The flag alone suppresses the callback even before a connection exists, and it
                // ends a captcha wait.
                call.cancelled = true;
                HttpURLConnection connection = call.connection;
                if (connection != null) {
                    // Disconnecting makes the worker's blocked read throw, so post returns null.
                    // The call still leaves pending through its normal main-thread post.
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Lets ImageUploader share this pool and this main handler.
     */
    void runInBackground(Runnable task) {
        executor.execute(task);
    }

    void runOnMain(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Builds ApiResponse<data> so Gson fills the generic data field: reply(VipInfo.class) is
     * ApiResponse<VipInfo>.
     */
    static Type reply(Type data) {
        return TypeToken.getParameterized(ApiResponse.class, data).getType();
    }

    /**
     * Combined with reply, reply(listOf(X)) gives ApiResponse<List<X>>.
     */
    static Type listOf(Type item) {
        return TypeToken.getParameterized(List.class, item).getType();
    }

    /**
     * Sends the request with the key-value pairs; the callback gets the reply parsed as type.
     */
    <T> void request(String tag, final String path, final Type type, final RequestCallback<T> callback, String... keyValues) {
        send(tag, path, keyValues, new StringCallback() {
            @Override
            public void callback(String reply) {
                T result = null;
                try {
                    // A null reply, from a failed or disconnected post, skips parsing. Unreadable
                    // JSON is logged and also gives null, so a callback that is not cancelled gets
                    // either the parsed value or null.
                    result = reply == null ? null : gson.fromJson(reply, type);
                } catch (Exception e) {
                    Log.e(TAG, "unreadable reply of " + path, e);
                }
                callback.callback(result);
            }
        });
    }

    /**
     * Sends the request; the callback gets the raw reply, "" when no reply came.
     */
    void requestString(String path, final StringCallback callback, String... keyValues) {
        // The path doubles as the tag.
        send(path, path, keyValues, new StringCallback() {
            @Override
            public void callback(String reply) {
                callback.callback(reply == null ? "" : reply);
            }
        });
    }

    private void send(final String tag, String path, String[] keyValues, final StringCallback onMain) {
        // Insertion order fixes the body: common fields first, then the caller's pairs. A caller
        // key equal to a common key overwrites its value but keeps its first position.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("gameid", gameId);
        params.put("channel", AccountMgr.getInstance().getChannelId());
        params.put("sunchannel", AccountMgr.getInstance().getSunChannelId());
        params.put("device", DeviceInfo.getDeviceId(context));
        params.put("sid", String.valueOf(AccountMgr.getInstance().getServerSid()));
        params.put("isnewhot", isNewHot ? "1" : "0");
        // The i + 1 bound drops a trailing key that has no value; a null value is sent as "".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // ApiConfig keeps a trailing slash, so "user/login" appends directly; with no address set,
        // the URL is the bare path.
        final String url = ApiConfig.getInstance().getApiUrl() + path;
        final Call call = new Call(tag);
        // Added before the task is queued, so a cancel made right after the call is issued still
        // finds it.
        pending.add(call);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String reply = post(call, url, params);
                // Only the "login" tag gets captcha handling, and only when the reply parsed as
                // code 40.
                if (reply != null && "login".equals(tag) && askedForCaptcha(reply)) {
                    reply = answerCaptcha(call, url, params, reply);
                }
                final String result = reply;
                // The result is posted even for a cancelled call; the check happens on the main
                // thread, next to the removal.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.remove(call);
                        if (!call.cancelled) {
                            onMain.callback(result);
                        }
                    }
                });
            }
        });
    }

    private boolean askedForCaptcha(String reply) {
        try {
            // A non-object reply, a missing code or a non-numeric code throws and counts as false.
            return JsonParser.parseString(reply).getAsJsonObject().get("code").getAsInt() == CODE_CAPTCHA;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the captcha, waits off the main thread for the person's answer and sends the request
     * again with it; a cancel gives the server's reply without its challenge.
     */
    private String answerCaptcha(Call call, String url, Map<String, String> params, final String reply) {
        // The dialog flow answers through AccountMgr's fields: the success and cancel flags, the
        // captcha id and the captcha code.
        final AccountMgr mgr = AccountMgr.getInstance();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread because manMachine runs UI work there, while this
                // worker keeps waiting.
                mgr.manMachine(reply, false);
            }
        });
        try {
            // Polls every 50 ms until the person answers, cancels, or this request is cancelled.
            while (!mgr.isVerifyInputSuccess && !mgr.isVerifyInputCancel && !call.cancelled) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and gives back the original challenge reply.
            Thread.currentThread().interrupt();
            return reply;
        }
        // Any exit without success lands here, including a cancelled request.
        if (!mgr.isVerifyInputSuccess) {
            // A cancel ends the login with the server's message; the challenge is no login data.
            mgr.resetSuccessStatus(false);
            // Safe to parse again: askedForCaptcha already read this reply as an object with a
            // code.
            JsonObject cancelled = JsonParser.parseString(reply).getAsJsonObject();
            cancelled.remove("data");
            return cancelled.toString();
        }
        // The retry sends this request's own fields plus the answer, and post signs the new body
        // afresh.
        params.put("captchaId", mgr.mCaptchaId);
        params.put("captchaCode", mgr.mCaptchaCode);
        return post(call, url, params);
    }

    private String post(Call call, String url, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' goes only between pairs, never first.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are form-encoded as UTF-8: "a b" becomes "a+b".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Stored before any data is sent, so cancel can disconnect during the write as well as
            // the read.
            call.connection = connection;
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Times out after 10 s to connect and 15 s between reads; a timeout ends in the catch
            // below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Signed over the exact string that is written next.
            connection.setRequestProperty("sign", ApiRequester.getInstance().getSignHeader(body.toString()));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on HTTP error statuses, so those also end in null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read gives -1 at the end of the stream, which stops the loop.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure, including a disconnect by cancel, is logged and returned as null.
            Log.e(TAG, "request failed: " + url, e);
            return null;
        }
    }

    public void keepAlive(String uid, String token, RequestCallback callback) {
        // The reply's data is parsed as NetGatewayInfo.
        request("keepAlive", "user/keepalive", reply(NetGatewayInfo.class), callback, "uid", uid, "token", token);
    }

    public void reportData(String type, String uid, RequestCallback callback) {
        // Parsed as a plain ApiResponse, with no typed data.
        request("report", "data/report", ApiResponse.class, callback, "type", type, "uid", uid);
    }

    public void getVipInfo(String uid, String token, RequestCallback callback) {
        request("vip", "user/vip", reply(VipInfo.class), callback, "uid", uid, "token", token);
    }

    public void getBespeakInfo(String uid, String token, StringCallback callback) {
        // Raw JSON string; "" when no reply came.
        requestString("game/bespeakinfo", callback, "uid", uid, "token", token);
    }

    public void bespeak(String bespeakId, String uid, String token, StringCallback callback) {
        requestString("game/bespeak", callback, "id", bespeakId, "uid", uid, "token", token);
    }

    public void getLdBit(String uid, String token, RequestCallback callback) {
        request("ldbit", "user/ldbit", LdBitResultInfo.class, callback, "uid", uid, "token", token);
    }

    public void getStoreGameInfo(int storeGameId, RequestCallback callback) {
        // The int id is sent as its decimal string.
        request("storeGame", "game/storeinfo", reply(listOf(GameInfoBean.class)), callback, "storegameid", storeGameId + "");
    }

    public void getPackage(String uid, String token, RequestCallback callback) {
        request("package", "gift/list", PackageResultInfo.class, callback, "uid", uid, "token", token);
    }

    public void receivePackageCode(String packageNum, String storeGameId, String gameServer, String uid, String token, RequestCallback callback) {
        request("receivePackage", "gift/receive", reply(listOf(PackageResultInfo.DataBean.ReceivedlistBean.class)), callback,
                "packageid", packageNum, "storegameid", storeGameId, "server", gameServer, "uid", uid, "token", token);
    }

    public void getLdBitDetails(String uid, String token, RequestCallback callback) {
        request("ldbitDetails", "user/ldbitdetails", DetailsResult.class, callback, "uid", uid, "token", token);
    }

    public void reportFunnel(String type, String desc, String uid, String storeGameId, StringCallback callback) {
        requestString("data/funnel", callback, "type", type, "desc", desc, "uid", uid, "storegameid", storeGameId);
    }

    public void getLdqVersion(RequestCallback callback) {
        // No extra pairs, so only the common fields go out.
        request("ldq", "app/ldqversion", LDQInfoResult.class, callback);
    }

    public void getMsgList(String uid, String token, RequestCallback callback) {
        request("msg", "msg/list", reply(listOf(AccountMsgInfo.class)), callback, "uid", uid, "token", token);
    }

    public void getNotifyMsg(String uid, String token, RequestCallback callback) {
        request("notifyMsg", "msg/notify", reply(listOf(AccountMsgInfo.class)), callback, "uid", uid, "token", token);
    }

    public void getMyCoupon(String uid, String token, RequestCallback callback) {
        request("coupon", "coupon/mine", reply(CouponResultInfo.class), callback, "uid", uid, "token", token);
    }

    public void getNotifyCoupon(String uid, String token, RequestCallback callback) {
        request("notifyCoupon", "coupon/notify", reply(CouponResultInfo.class), callback, "uid", uid, "token", token);
    }

    public void getBirthday(String uid, String token, RequestCallback callback) {
        request("birthday", "user/birthday", reply(UserBirthdayInfo.class), callback, "uid", uid, "token", token);
    }

    public void getStrategy(String gameId, RequestCallback callback) {
        // The gameId argument travels as "strategygameid", separate from the common gameid field
        // set by init.
        request("strategy", "game/strategy", reply(StrategyBean.class), callback, "strategygameid", gameId);
    }
}
