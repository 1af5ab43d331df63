/*
 * The player's role data: user, server, role identity, level, money, party, power and VIP level.
 */
package com.ld.sdk.account.entry.info;

public class GameInfo {
    public String uid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleType;
    public String level;
    public String money;
    public String partyName;
    public int powerNum;
    public int vipLevel;
}
