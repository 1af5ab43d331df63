/*
 * Validates account form input with private rule methods, each returning "" when its input passes
 * or one message when it fails. The public methods combine these rules. first picks the earliest
 * non-empty message in argument order. checkLogin chooses its rules by login mode and reports a
 * refusal to the listener. toast shows the message on screen for the boolean forms. verifyIdCard
 * also checks a weighted checksum over the first 17 digits.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.widget.Toast;

import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.listener.LoginListener;

/**
 * The input rules. The String forms return "" for valid input or the message to show; the
 * boolean forms show their message to the user themselves.
 */
public class VerifyDesc {
    /**
     * Weights for the first 17 ID digits; ID_CHECK gives the expected last character at index
     * (weighted sum % 11).
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private static boolean isEmpty(String text) {
        // Null and whitespace-only both count as empty, so "  " fails every required-field check.
        return text == null || text.trim().isEmpty();
    }

    private static String phoneRule(String phone) {
        if (isEmpty(phone)) {
            return "请输入手机号";
        }
        // Exactly eleven digits with a leading 1; ten digits, or eleven starting with 2, give the
        // second message.
        return phone.matches("1\\d{10}") ? "" : "请输入正确的手机号";
    }

    private static String codeRule(String code) {
        if (isEmpty(code)) {
            return "请输入验证码";
        }
        // Four to six digits; "12a4" and "1234567" both fail.
        return code.matches("\\d{4,6}") ? "" : "验证码格式错误";
    }

    private static String passwordRule(String password, String confirm) {
        if (isEmpty(password)) {
            return "请输入密码";
        }
        // Length is checked before the match, so a 5-character pair reports length, not mismatch;
        // spaces count toward length.
        if (password.length() < 6 || password.length() > 20) {
            return "密码长度为6-20位";
        }
        // A null confirm never equals, so it gives the mismatch message.
        return password.equals(confirm) ? "" : "两次输入的密码不一致";
    }

    /**
     * Java evaluates every argument before the loop, so all rules run, but the earliest failing
     * one in argument order wins.
     */
    private static String first(String... messages) {
        for (String message : messages) {
            if (!message.isEmpty()) {
                return message;
            }
        }
        return "";
    }

    /**
     * Checks the fields that the login mode needs; a refusal is told to the listener with 1004.
     */
    public static boolean checkLogin(LoginInfo info, LoginListener listener) {
        // A null mode falls into the default branch, which checks account name and password.
        String mode = info.loginmode == null ? "" : info.loginmode;
        String message;
        switch (mode) {
            case "phone":
                message = first(phoneRule(info.username), codeRule(info.auth));
                break;
            case "auto":
                // Auto login needs both the name and the saved token in auth.
                message = isEmpty(info.username) || isEmpty(info.auth) ? "登录信息已失效，请重新登录" : "";
                break;
            case "qrcode":
            case "qq":
            case "wechat":
                message = isEmpty(info.auth) ? "授权信息为空" : "";
                break;
            default:
                // The default branch covers "account" and any unknown mode; the password is
                // checked only once the name is present.
                message = isEmpty(info.username) ? "请输入账号" : isEmpty(info.password) ? "请输入密码" : "";
                break;
        }
        if (!message.isEmpty()) {
            // Refusals go to the listener with code 1004 and a null session, and the method
            // returns false.
            listener.callback(1004, message, null);
            return false;
        }
        return true;
    }

    public static String accountRegister(String userName, String password, String confirm) {
        if (isEmpty(userName)) {
            return "请输入账号";
        }
        // Not trimmed, so a name with a leading space fails here even though it passed isEmpty.
        if (!userName.matches("[A-Za-z0-9_]{4,20}")) {
            return "账号为4-20位字母、数字或下划线";
        }
        return passwordRule(password, confirm);
    }

    public static String phoneValidation(String phone) {
        return phoneRule(phone);
    }

    public static String phoneAndCodeValidation(String phone, String code) {
        return first(phoneRule(phone), codeRule(code));
    }

    public static String phoneAndCodePasswordValidation(String phone, String password, String code) {
        // The password is compared with itself, so only its emptiness and length are checked;
        // priority is phone, code, password.
        return first(phoneRule(phone), codeRule(code), passwordRule(password, password));
    }

    /**
     * An 18-character mainland ID card whose last character is its check digit, and a name.
     */
    public static String verifyIdCard(String card, String realName) {
        if (isEmpty(realName)) {
            return "请输入真实姓名";
        }
        // Seventeen digits then a digit or X in either case; null gets the same message.
        if (card == null || !card.matches("\\d{17}[\\dXx]")) {
            return "请输入正确的身份证号";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Example: seventeen 1s sum to 100, and 100 % 11 = 1, so ID_CHECK.charAt(1), '0', must
            // be the last character.
            sum += (card.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Lowercase x is upper-cased before comparing with the check character.
        return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(card.charAt(17)) ? "" : "请输入正确的身份证号";
    }

    public static boolean passwordValidation(Context context, String password, String confirm) {
        return toast(context, passwordRule(password, confirm));
    }

    public static boolean nickNameValidation(Context context, String nickName) {
        // The 16 limit applies to the trimmed name, counted in UTF-16 units.
        String message = isEmpty(nickName) ? "请输入昵称" : nickName.trim().length() > 16 ? "昵称最多16个字" : "";
        return toast(context, message);
    }

    /**
     * An empty message means valid: nothing is shown and true is returned; otherwise a short toast
     * and false.
     */
    private static boolean toast(Context context, String message) {
        if (message.isEmpty()) {
            return true;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return false;
    }
}
