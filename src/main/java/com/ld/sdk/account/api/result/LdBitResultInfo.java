/*
 * Server reply whose data holds ldbitnum, ldscore, order status, VIP discount and ldbitcharge;
 * only the discount is an int.
 */
package com.ld.sdk.account.api.result;

public class LdBitResultInfo extends ApiResponse<LdBitResultInfo.DataBean> {
    public static class DataBean {
        public String ldbitnum;
        public String ldscore;
        public String order_status;
        public int vipdiscount;
        public String ldbitcharge;
    }
}
