package com._65.sdk.utils;

import com._65.sdk.SDKParams;
import com._65.sdk._65SDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParamsUtil {

    /**
     * The game server's login check form: the fields of the channel's login JSON, with the game's
     * ctype and gid.
     */
    public static Map<String, String> loginMap(String userInfo) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(userInfo);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers and nested objects into text.
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SDKParams params = _65SDK.getInstance().getSDKParams();
        // These are put last, so they replace any ctype or gid that came from the channel's JSON.
        map.put("ctype", params.getString("ctype"));
        map.put("gid", params.getString("gid"));
        return map;
    }
}
