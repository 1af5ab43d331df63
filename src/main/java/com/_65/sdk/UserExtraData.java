/*
 * Role data that the game fills in and passes to _65SDK.submitExtraData; _65SDKAdapter2.subRoleMsg
 * turns these fields into the role report form.
 */
package com._65.sdk;

/**
 * 角色数据，由游戏设置
 */
public class UserExtraData {
    /**
     * Numeric server id; subRoleMsg sends this int as text, so an unset value goes out as "0".
     */
    private int serverID;
    /**
     * Text form of the server id, set separately from serverID; nothing here keeps the two in
     * step, and subRoleMsg sends only the int.
     */
    private String serverIDStr;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Levels are kept as text and sent as set; a null value reaches the form as the text "null"
     * through ReqTask's String.valueOf.
     */
    private String roleLevel;
    private String vipLevel;

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerIDStr() {
        return serverIDStr;
    }

    public void setServerIDStr(String serverIDStr) {
        this.serverIDStr = serverIDStr;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
