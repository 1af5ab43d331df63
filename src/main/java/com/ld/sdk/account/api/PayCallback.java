/*
 * Payment outcomes: success with trade type, order id and price, failure, or cancel.
 */
package com.ld.sdk.account.api;

public interface PayCallback {
    void paySuccess(String tradeType, String orderId, String price);

    void payFail(String msg);

    void payCancel();
}
