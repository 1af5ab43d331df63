/*
 * Holds one order that the game fills in and passes to _65SDK.pay, which hands the same object to
 * the pay plug-in. Every field is a plain getter and setter pair with no checks, so an unset
 * string stays null and an unset price stays 0.
 */
package com._65.sdk;

/**
 * 支付参数，由游戏设置
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * A whole number; nothing in this class converts or checks its unit or range.
     */
    private int price;
    /**
     * Set by the game and kept as given; nothing here checks it for null, empty or repeated
     * values.
     */
    private String orderID;
    /**
     * Free text carried along with the order; this class neither parses nor limits it.
     */
    private String extension;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
