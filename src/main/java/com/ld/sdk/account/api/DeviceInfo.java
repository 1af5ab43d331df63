package com.ld.sdk.account.api;

import android.content.Context;

import com.ld.sdk.common.tools.pref.UserPreference;

import java.util.UUID;

public class DeviceInfo {

    /**
     * One id for this device, made on first use and kept in the device preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        String deviceId = UserPreference.getDevicePreference().getPrefString(context, "deviceId");
        if (deviceId.isEmpty()) {
            // 32 hex characters: the UUID without its four dashes.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            UserPreference.getDevicePreference().setPrefString(context, "deviceId", deviceId);
        }
        return deviceId;
    }
}
