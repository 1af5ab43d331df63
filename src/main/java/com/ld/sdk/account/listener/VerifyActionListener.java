package com.ld.sdk.account.listener;

/**
 * What the person does in the captcha dialog.
 */
public interface VerifyActionListener {
    /**
     * Each call names the challenge by its captchaId.
     */
    void submit(String captchaId, String code);

    void refresh(String captchaId, int showCount);

    void cancel(String captchaId);
}
