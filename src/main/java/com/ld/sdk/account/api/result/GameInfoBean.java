/*
 * Game identity from the server: numeric id and display name.
 */
package com.ld.sdk.account.api.result;

public class GameInfoBean {
    public int gameId;
    public String gameName;
}
