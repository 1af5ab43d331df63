/*
 * Face authentication outcome: a passed flag and a status string.
 */
package com.ld.sdk.account.api.result;

public class GetFaceAuthResultBean {
    public boolean passed;
    public String status;
}
