/*
 * User status reply: an ldBit string, plus msgList and vipLevel as ints.
 */
package com.ld.sdk.account.api.result;

public class UserResultInfo extends ApiResponse<UserResultInfo.DataBean> {
    public static class DataBean {
        public String ldBit;
        public int msgList;
        public int vipLevel;
    }
}
