package com.ld.sdk.account.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ChannelUtil {

    /**
     * The "channel-subchannel" packed into the app as the asset ld_channel, or "" when there is none.
     */
    public static String getChannel(Context context) {
        try (InputStream in = context.getAssets().open("ld_channel")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops at the end of the asset, when read returns -1.
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            // trim drops a trailing newline left in the asset.
            return bytes.toString("UTF-8").trim();
        } catch (Exception e) {
            // A missing asset throws on open, which also gives "".
            return "";
        }
    }
}
