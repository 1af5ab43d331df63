/*
 * Hands the strategy entries to the caller.
 */
package com.ld.sdk.account.listener;

import com.ld.sdk.account.api.result.StrategyBean;

import java.util.List;

public interface StrategyListener {
    void callback(List<StrategyBean.StrategyListBean> list);
}
