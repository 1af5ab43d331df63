/*
 * Wraps one named SharedPreferences file per instance, opening it again on each call. The device
 * group is the only instance and is shared. Reads return "" for a missing key.
 */
package com.ld.sdk.common.tools.pref;

import android.content.Context;

/**
 * A named group of the app's preferences.
 */
public class UserPreference {
    private static final UserPreference DEVICE = new UserPreference("ld_device");
    private final String name;

    private UserPreference(String name) {
        this.name = name;
    }

    public static UserPreference getDevicePreference() {
        return DEVICE;
    }

    public void setPrefString(Context context, String key, String value) {
        // apply() writes to disk in the background; the new value is readable in memory at once.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getPrefString(Context context, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }
}
