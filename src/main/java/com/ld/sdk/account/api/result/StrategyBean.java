/*
 * A list of strategy entries, each a title with its URL.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class StrategyBean {
    public List<StrategyListBean> strategyList;

    public static class StrategyListBean {
        public String title;
        public String url;
    }
}
