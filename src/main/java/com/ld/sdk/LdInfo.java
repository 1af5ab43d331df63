package com.ld.sdk;

import com.ld.sdk.account.entry.info.InitInfo;

/**
 * The ids that the game gives init.
 */
public class LdInfo extends InitInfo {
}
