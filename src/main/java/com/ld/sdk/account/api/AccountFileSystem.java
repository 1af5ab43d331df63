/*
 * Stores sessions through UserDataBase and turns the stored sessions into public account entries
 * that carry only the user name and login way.
 */
package com.ld.sdk.account.api;

import android.content.Context;

import com.ld.sdk.account.db.UserDataBase;
import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps sessions across restarts and lists the saved accounts.
 */
public class AccountFileSystem {
    private static AccountFileSystem instance;

    /**
     * Built lazily under the class lock.
     */
    public static synchronized AccountFileSystem getInstance() {
        if (instance == null) {
            instance = new AccountFileSystem();
        }
        return instance;
    }

    public void syncSaveUserData(Context context, Session session) {
        UserDataBase.getInstance(context).saveSession(session);
    }

    public List<PublicUserInfo> getUserAccountList(Context context) {
        List<PublicUserInfo> users = new ArrayList<>();
        // One entry per stored session, in the order the database returns them; empty when none
        // are stored.
        for (Session session : UserDataBase.getInstance(context).getAllSessions()) {
            PublicUserInfo user = new PublicUserInfo();
            user.username = session.userName;
            user.login_way = session.loginWay;
            users.add(user);
        }
        return users;
    }
}
