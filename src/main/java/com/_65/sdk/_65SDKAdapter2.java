/*
 * Base for a channel adapter. The public initSDK first reads the framework keys loginUrl, ctype,
 * gid, cver and roleUrl into fields, then lets the subclass read its own keys in parseSDKParams,
 * and then calls the subclass's initSDK(Activity). Subclasses supply login, pay, logout and the
 * other channel actions, and subRoleMsg posts role data to roleUrl through ReqTask.
 */
package com._65.sdk;

import android.app.Activity;
import android.util.Log;

import com._65.sdk.utils.AsynTaskDelegate;
import com._65.sdk.utils.ReqTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道适配基类：读取框架参数，转交渠道初始化，并把角色数据报给游戏服务器
 */
public abstract class _65SDKAdapter2 {
    protected String loginUrl;
    protected String ctype;
    protected String gid;
    protected String cver;
    protected String roleUrl;

    /**
     * The fields are filled before the two subclass hooks run, so both can read them; a key absent
     * from the file leaves its field null.
     */
    public void initSDK(Activity context, SDKParams sdkParams) {
        loginUrl = sdkParams.getString("loginUrl");
        ctype = sdkParams.getString("ctype");
        gid = sdkParams.getString("gid");
        cver = sdkParams.getString("cver");
        roleUrl = sdkParams.getString("roleUrl");
        parseSDKParams(sdkParams);
        initSDK(context);
    }

    protected abstract void parseSDKParams(SDKParams sdkParams);

    protected abstract void initSDK(Activity context);

    public abstract void login(Activity context);

    public abstract void pay(Activity context, PayParams params);

    public abstract void logout(Activity context);

    public abstract void switchLogin();

    public abstract void submitExtraData(UserExtraData extraData);

    public abstract void showSdkFloatWindow();

    public abstract void hideSdkFloatWindow();

    public abstract void onAntiAddiction();

    public abstract void exit();

    /**
     * Builds the form from ctype, gid and the role fields, with serverid as the int serverID in
     * text, e.g. 12 becomes "12". The reply is only logged; a failed request reaches the delegate
     * as null, which is logged as "role data: null".
     */
    protected void subRoleMsg(UserExtraData extraData) {
        Map<String, String> map = new HashMap<>();
        map.put("ctype", ctype);
        map.put("gid", gid);
        map.put("serverid", extraData.getServerID() + "");
        map.put("servername", extraData.getServerName());
        map.put("roleid", extraData.getRoleID());
        map.put("rolename", extraData.getRoleName());
        map.put("rolelevel", extraData.getRoleLevel());
        map.put("viplevel", extraData.getVipLevel());
        new ReqTask<Void, Integer>(new AsynTaskDelegate() {
            @Override
            public void execute(String result) {
                Log.d("_65SDKAdapter2", "role data: " + result);
            }
        }, map, roleUrl).execute();
    }
}
