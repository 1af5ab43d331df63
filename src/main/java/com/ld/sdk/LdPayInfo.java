package com.ld.sdk;

/**
 * An order for the charge view; amount is in fen.
 */
public class LdPayInfo {
    public String orderId;
    /**
     * Must be whole fen as digits. For example, "600" is shown as 6.00 yuan.
     */
    public String amount;
    public String productId;
    public String productName;
    public String productDesc;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
}
