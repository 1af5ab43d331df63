/*
 * Risk check reply: a numeric risk level and an action string.
 */
package com.ld.sdk.account.api.result;

public class CheckRiskBean {
    public int riskLevel;
    public String action;
}
