package com.ld.sdk.account.utils;

import android.content.Context;

public class SpChannelUtil {

    /**
     * The "channel-subchannel" that an earlier run kept in the app's preferences, or "".
     */
    public static String getSpChannel(Context context, String packageName) {
        // One preferences file per package name; a missing key gives "".
        return context.getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("ld_channel", "");
    }
}
