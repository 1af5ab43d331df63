/*
 * Contract of the pay plug-in, which receives the PayParams that _65SDK.pay forwards.
 */
package com._65.sdk;

/**
 * 支付插件接口
 */
public interface IPay {
    boolean isSupportMethod(String what);

    void pay(PayParams data);
}
