package com.ld.sdk.account.bean;

import com.ld.sdk.account.api.result.ApiResponse;

/**
 * A captcha challenge: the server's message and the challenge under its id.
 */
public class ManMachineVerifyBean extends ApiResponse<ManMachineVerifyBean.DataBean> {
    /**
     * captchaId ties a question to the later submit, refresh or cancel.
     */
    public static class DataBean {
        public String captchaId;
        public String question;
    }
}
