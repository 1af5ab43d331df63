/*
 * Holds everything known about one user's login. It combines server-given identity and flags with
 * client-side state such as isLogin, autoLogin and error details. getSession reads every session
 * saved by UserDataBase, newest first, and returns the first whose userName matches exactly. With
 * a null name or no match, it returns a new empty Session that is not saved.
 */
package com.ld.sdk.account.entry.info;

import android.content.Context;

import com.ld.sdk.account.db.UserDataBase;

import java.util.List;

/**
 * A user's login session, as kept in memory and in the account store.
 */
public class Session {
    public String sessionId;
    public String userName;
    public String nickName;
    public String avatarUrl;
    public String sign;
    /** the login token */
    public String loginInfo;
    public int loginWay;
    public String timestamp;
    public String mobile;
    public boolean hasPhone;
    public String realName;
    public String cardId;
    public boolean isAdult;
    public int authstatus;
    public boolean isRegister;
    public boolean firstlogin;
    public String ldbit;
    public int notice;
    public String vipLevel;
    public int isbindwxqq;
    public int gametimes;
    public String createTime;
    public int ldYunVerify;
    public int popupsType;
    public String deviceId;
    public String sid;
    public List<String> thirdAccountList;
    public int unsetPassword;
    public boolean isLogin;
    public int autoLogin;
    public boolean isForceVerifyCardId;
    public boolean isShowNotice;
    public String errorMessage;
    public int errorType;
    public String errorTitle;

    /**
     * The saved session of that user, or a new one.
     */
    public static Session getSession(Context context, String username) {
        Session[] sessions = UserDataBase.getInstance(context).getAllSessions();
        // A null name can never match, so the search is skipped and a new Session returned.
        if (username != null && sessions != null) {
            for (Session session : sessions) {
                if (username.equals(session.userName)) {
                    return session;
                }
            }
        }
        return new Session();
    }
}
