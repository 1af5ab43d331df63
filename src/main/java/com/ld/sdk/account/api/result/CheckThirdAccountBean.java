/*
 * Server reply saying whether a third-party account exists, with its user name.
 */
package com.ld.sdk.account.api.result;

public class CheckThirdAccountBean extends ApiResponse<CheckThirdAccountBean.DataBean> {
    public static class DataBean {
        public boolean exist;
        public String username;
    }
}
