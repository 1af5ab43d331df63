/*
 * Sends one form POST per execute. doInBackground encodes the map as UTF-8 key=value pairs joined
 * by '&', writes them to the URL and reads the whole reply as UTF-8 text; onPostExecute then
 * passes that text to the delegate. Any failure, from a malformed URL to a timeout or an HTTP
 * error status that makes getInputStream throw, ends in a null result, so every delegate has to
 * accept null.
 */
package com._65.sdk.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts the map as a form to the URL off the main thread and hands the reply text to the delegate
 * on the main thread.
 */
public class ReqTask<Params, Progress> extends AsyncTask<Params, Progress, String> {
    private final AsynTaskDelegate delegate;
    private final Map<String, String> map;
    private final String url;

    /**
     * The map is read later on the background thread, so the caller should leave it unchanged
     * after execute.
     */
    public ReqTask(AsynTaskDelegate delegate, Map<String, String> map, String url) {
        this.delegate = delegate;
        this.map = map;
        this.url = url;
    }

    @Override
    protected String doInBackground(Params... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs follow the map's iteration order, which a HashMap does not fix; e.g. {a="x y",
            // b="1"} gives a=x+y&b=1 or b=1&a=x+y, since URLEncoder turns a space into '+'.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // String.valueOf turns a null value into the text "null" instead of throwing.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading may each wait up to 10 seconds before the failure turns into
            // a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read reports the end of the stream, so a reply of
                // any length is collected whole.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            // The failure is logged with the URL and reported as null; it is never thrown to the
            // caller.
            Log.e("ReqTask", "request failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the delegate may touch UI; the result is null when
        // doInBackground failed.
        delegate.execute(result);
    }
}
