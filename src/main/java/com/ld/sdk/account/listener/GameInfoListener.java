/*
 * Hands fetched game info to the caller.
 */
package com.ld.sdk.account.listener;

import com.ld.sdk.account.api.result.GameInfoBean;

public interface GameInfoListener {
    void listener(GameInfoBean info);
}
