/*
 * Face authentication request result: a certify id and its URL.
 */
package com.ld.sdk.account.api.result;

public class RequestFaceAuthBean {
    public String certifyId;
    public String certifyUrl;
}
