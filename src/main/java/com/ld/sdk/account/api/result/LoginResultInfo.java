/*
 * Login reply from the account server. Besides code and message, it carries a popup type and
 * title. Its data holds the user's identity, token, signature and timestamp, phone and third-party
 * binding, real-name and adult state, VIP level and play counters. Several yes/no facts arrive as
 * ints, and the balance arrives as a string.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class LoginResultInfo extends ApiResponse<LoginResultInfo.DataBean> {
    public int popupsType;
    public String msgTitle;

    public static class DataBean {
        public String uid;
        public String username;
        public String nickname;
        public String portraiturl;
        public String sign;
        public String token;
        public String timestamp;
        public String phone;
        public int isbindphone;
        public String realname;
        public String cardID;
        public int isadult;
        public int isreg;
        public int firstlogin;
        public String ldbit;
        public int msglist;
        public int viplevel;
        public int isbindwxqq;
        public int gametimes;
        public String createTime;
        public int ldYunVerify;
        public List<String> thirdAccountList;
        public int unsetPassword;
    }
}
