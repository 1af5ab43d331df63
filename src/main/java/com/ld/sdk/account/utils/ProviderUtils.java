package com.ld.sdk.account.utils;

import android.content.Context;

import com.ld.sdk.common.tools.pref.UserPreference;

public class ProviderUtils {

    /**
     * Keeps the server sid for the services that ask for it.
     */
    public static void saveServiceSid(Context context, String sid) {
        // Goes to the ld_device group under serviceSid; apply writes asynchronously.
        UserPreference.getDevicePreference().setPrefString(context, "serviceSid", sid);
    }
}
