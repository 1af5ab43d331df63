/*
 * Payment entry point that passes each PayParams, with the activity given at construction, to the
 * leidianSDK singleton; it reports every method name as supported.
 */
package com._65.sdk;

import android.app.Activity;

/**
 * 支付接口
 */
public class leidianPay implements IPay {
    private Activity context;

    @Override
    public boolean isSupportMethod(String what) {
        return true;
    }

    public leidianPay(Activity ctx) {
        context = ctx;
    }

    @Override
    public void pay(PayParams data) {
        leidianSDK.getInstance().pay(context, data);
    }
}
