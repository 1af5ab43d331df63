/*
 * Keeps the game uid and the channel uid in the private preferences file NAME;
 * AsynTaskDelegateBase writes both after a successful login check. Each getter returns an empty
 * string, not null, until a value is saved. apply writes to disk in the background but updates the
 * in-memory copy at once, so a read right after a set already sees the new value.
 */
package com._65.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ids that the game server's login answer gives and that pay reads.
 */
public class SharedPreferencesHelper {
    private static final String NAME = "_65sdk";
    private static SharedPreferencesHelper instance;

    public static SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getUserUId(Context context) {
        return prefs(context).getString("uid", "");
    }

    public void setUserUId(Context context, String uid) {
        prefs(context).edit().putString("uid", uid).apply();
    }

    public String getUserChannelId(Context context) {
        return prefs(context).getString("channel_uid", "");
    }

    public void setUserChannelId(Context context, String channelUid) {
        prefs(context).edit().putString("channel_uid", channelUid).apply();
    }
}
