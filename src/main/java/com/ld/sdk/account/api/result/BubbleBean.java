/*
 * Holds a bubble's text content and its count.
 */
package com.ld.sdk.account.api.result;

public class BubbleBean {
    public String content;
    public int count;
}
