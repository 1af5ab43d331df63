/*
 * Reports an ldbit query's code and message with each data field passed separately.
 */
package com.ld.sdk.account.listener;

public interface LdBitListener {
    void ldBit(int code, String msg, String ldbitnum, String ldscore, String orderStatus, int vipdiscount, String ldbitcharge);
}
