package com.ld.sdk.account.api.result;

import com.google.gson.Gson;

import java.util.List;

public class BespeakResult {
    /**
     * Stays -1 when the reply has no code.
     */
    public int code = -1;
    public String info;
    public List<String> list;

    /**
     * Parses the raw bespeak reply; an empty or unreadable reply gives code -1.
     */
    public static BespeakResult parse(String json) {
        try {
            BespeakResult result = new Gson().fromJson(json, BespeakResult.class);
            // Gson gives null for empty input, so that also falls to the default.
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BespeakResult();
    }
}
