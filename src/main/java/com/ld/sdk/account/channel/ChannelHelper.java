package com.ld.sdk.account.channel;

import android.content.Context;

import com.ld.sdk.account.utils.SpChannelUtil;

public class ChannelHelper {

    /**
     * The channel kept for this app, read where SpChannelUtil reads it.
     */
    public static String getChannel(Context context) {
        // The package name is used as the preferences file name.
        return SpChannelUtil.getSpChannel(context, context.getPackageName());
    }
}
