/*
 * Gift package reply: data splits the entries into received and unreceived lists of one shared
 * entry type.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class PackageResultInfo extends ApiResponse<PackageResultInfo.DataBean> {
    public static class DataBean {
        /**
         * Each entry has an id, a game id and name, and a package code with its description.
         */
        public List<ReceivedlistBean> receivedlist;
        public List<ReceivedlistBean> unreceivedlist;

        public static class ReceivedlistBean {
            public int id;
            public int gameid;
            public String gameName;
            public String packageCode;
            public String packageDesc;
        }
    }
}
