/*
 * Hands the user's birthday info to the caller.
 */
package com.ld.sdk.account.listener;

import com.ld.sdk.account.entry.info.UserBirthdayInfo;

public interface BirthdayCardListener {
    void callback(UserBirthdayInfo info);
}
