/*
 * A server sid plus an isRequestService flag from the server.
 */
package com.ld.sdk.account.api.result;

public class ServerSidResult {
    public String sid;
    public boolean isRequestService;
}
