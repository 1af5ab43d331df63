/*
 * Server reply carrying an ldbitnum string and a list of record strings.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class DetailsResult extends ApiResponse<DetailsResult.DataBean> {
    public static class DataBean {
        public String ldbitnum;
        public List<String> records;
    }
}
