/*
 * Server reply with a version string and its download URL.
 */
package com.ld.sdk.account.api.result;

public class LDQInfoResult extends ApiResponse<LDQInfoResult.DataBean> {
    public static class DataBean {
        public String version;
        public String downloadUrl;
    }
}
