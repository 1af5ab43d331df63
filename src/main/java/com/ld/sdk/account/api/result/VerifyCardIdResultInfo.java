/*
 * ID verification reply: adult flag and auth status, both ints.
 */
package com.ld.sdk.account.api.result;

public class VerifyCardIdResultInfo extends ApiResponse<VerifyCardIdResultInfo.DataBean> {
    public static class DataBean {
        public int isadult;
        public int authstatus;
    }
}
