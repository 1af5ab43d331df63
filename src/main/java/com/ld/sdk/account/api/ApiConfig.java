/*
 * Holds the account server's base address, normalized to end with a slash.
 */
package com.ld.sdk.account.api;

import com.ld.sdk.account.entry.info.InitInfo;

/**
 * Keeps the account server's address that init was given.
 */
public class ApiConfig {
    private static final ApiConfig instance = new ApiConfig();
    private String apiUrl = "";

    public static ApiConfig getInstance() {
        return instance;
    }

    public void setApiConfig(InitInfo info) {
        // Null becomes "", and a missing slash is added: "x" becomes "x/".
        apiUrl = info.apiUrl == null ? "" : info.apiUrl.endsWith("/") ? info.apiUrl : info.apiUrl + "/";
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
