package com._65.sdk.utils;

import com._65.sdk._65SDK;

import org.json.JSONObject;

/**
 * The login's delegate: on the game server's reply it keeps the game uid and the channel uid
 * that pay reads, and reports the login result, 4 on success, 5 on failure.
 */
public class AsynTaskDelegateBase implements AsynTaskDelegate {
    @Override
    public void execute(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            // optString also turns a numeric 0 into "0", so a code of either type counts as
            // success.
            if ("0".equals(reply.optString("code"))) {
                JSONObject data = reply.getJSONObject("data");
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
                helper.setUserUId(_65SDK.getInstance().getContext(), data.getString("uid"));
                // If channel_uid is missing, the uid has already been stored by the time the
                // failure is reported.
                helper.setUserChannelId(_65SDK.getInstance().getContext(), data.getString("channel_uid"));
                _65SDK.getInstance().onLoginResult(4, data.toString());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-zero code, on an unreadable reply, and on a null result.
        _65SDK.getInstance().onLoginResult(5, "登录失败");
    }
}
