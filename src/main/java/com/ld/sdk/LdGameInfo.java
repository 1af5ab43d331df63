package com.ld.sdk;

import com.ld.sdk.account.entry.info.GameInfo;

/**
 * The role that the game enters with.
 */
public class LdGameInfo extends GameInfo {
}
