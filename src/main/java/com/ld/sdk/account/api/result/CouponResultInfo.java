/*
 * Coupon reply: a total and the coupon entries as strings.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class CouponResultInfo {
    public int total;
    public List<String> coupons;
}
