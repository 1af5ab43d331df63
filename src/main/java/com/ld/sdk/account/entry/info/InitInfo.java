package com.ld.sdk.account.entry.info;

/**
 * Start-up values: game id, channels, secret, server address and flags.
 */
public class InitInfo {
    public String gameId;
    public String channel;
    public String sunChannel;
    public String appSecret;
    /** the account server's address, kept by ApiConfig */
    public String apiUrl;
    public boolean isAutoInit;
    public boolean isAdServing;
    public boolean isNewHot;
}
