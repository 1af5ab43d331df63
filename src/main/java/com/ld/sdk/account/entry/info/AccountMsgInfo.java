/*
 * An account message with id, type, title and content.
 */
package com.ld.sdk.account.entry.info;

public class AccountMsgInfo {
    public int id;
    public int msgType;
    public String title;
    public String content;
}
