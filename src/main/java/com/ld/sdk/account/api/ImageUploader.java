/*
 * Each single-file upload wraps its path in a one-item list and goes through uploadImageList. That
 * method runs on AccountApi's thread pool and puts the files in order by HTTP PUT to the server
 * address plus "oss/" and a generated key. It reports once on the main thread: code 1000 with the
 * addresses, 1001 for a missing file, or 1002 for any other failure. onLogin comes first; it sets
 * the context used to reach AccountApi and the uid placed in every key.
 */
package com.ld.sdk.account.api;

import android.content.Context;

import com.ld.sdk.account.imagecompress.oss.callback.OSSProgressCallback;
import com.ld.sdk.account.imagecompress.oss.model.PutObjectRequest;
import com.ld.sdk.account.listener.UploadImageListListener;
import com.ld.sdk.account.listener.UploadImageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Puts the user's files to object storage under the account server's address and answers with
 * each stored file's address.
 */
public class ImageUploader {
    private static final ImageUploader instance = new ImageUploader();
    private Context context;
    /**
     * Empty before onLogin, so keys then have an empty uid segment, e.g. "appimg/avatar//" before
     * the file part.
     */
    private String uid = "";

    public static ImageUploader getInstance() {
        return instance;
    }

    public void onLogin(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    public void uploadArticleImage(String type, String path, OSSProgressCallback<PutObjectRequest> callback, UploadImageListener listener) {
        upload("appimg/article/", type, path, callback, listener);
    }

    public void uploadAvatarImage(String path, OSSProgressCallback<PutObjectRequest> callback, UploadImageListener listener) {
        upload("appimg/avatar/", null, path, callback, listener);
    }

    public void uploadFeedbackImage(String path, OSSProgressCallback<PutObjectRequest> callback, UploadImageListener listener) {
        upload("appimg/feedback/", null, path, callback, listener);
    }

    public void uploadFeedbackVideo(String path, OSSProgressCallback<PutObjectRequest> callback, UploadImageListener listener) {
        upload("appvideo/feedback/", null, path, callback, listener);
    }

    private void upload(String prefix, String type, String path, OSSProgressCallback<PutObjectRequest> callback, final UploadImageListener listener) {
        uploadImageList(Collections.singletonList(path), type, prefix, callback, new UploadImageListListener() {
            @Override
            public void callBack(int code, String msg, List<String> urls) {
                // The list is null on failure, so the single-file listener gets null; on success
                // it gets the one address.
                listener.callBack(code, msg, urls == null ? null : urls.get(0));
            }
        });
    }

    /**
     * Puts the files one after another and answers once, with every address in order, or with the
     * first failure.
     */
    public void uploadImageList(final List<String> paths, final String type, final String prefix, final OSSProgressCallback<PutObjectRequest> callback,
                                final UploadImageListListener listener) {
        final AccountApi api = AccountApi.getInstance(context);
        api.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<String> urls = new ArrayList<>();
                // Starts as success; a catch below overwrites the code and message.
                int code = 1000;
                String message = "上传成功";
                try {
                    // The first failure stops the loop. Files put earlier stay stored, but their
                    // addresses are not reported, because only code 1000 sends the list.
                    for (String path : paths) {
                        urls.add(put(prefix, type, path, callback));
                    }
                } catch (FileNotFoundException e) {
                    code = 1001;
                    message = "文件不存在";
                } catch (Exception e) {
                    code = 1002;
                    message = "上传失败";
                }
                final int resultCode = code;
                final String resultMessage = message;
                api.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.callBack(resultCode, resultMessage, resultCode == 1000 ? urls : null);
                    }
                });
            }
        });
    }

    private String put(String prefix, String type, String path, OSSProgressCallback<PutObjectRequest> callback) throws Exception {
        File file = new File(path);
        // A directory and a missing path are both rejected here, giving code 1001.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        // Prefix "appimg/article/", uid "7", type "cover" and file "a.png" give
        // "appimg/article/7/cover/<uuid>_a.png". A null type drops its segment, and the random
        // UUID keeps same-named files apart.
        String key = prefix + uid + "/" + (type == null ? "" : type + "/") + UUID.randomUUID() + "_" + file.getName();
        // Used only as the argument of the progress callback.
        PutObjectRequest request = new PutObjectRequest(key, path);
        String url = ApiConfig.getInstance().getApiUrl() + "oss/" + key;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        // Streams without buffering the whole body; the declared length must match the bytes
        // written.
        connection.setFixedLengthStreamingMode(file.length());
        long total = file.length();
        long current = 0;
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                current += read;
                if (callback != null) {
                    // Called on the worker thread after each chunk, with current reaching total on
                    // the last one.
                    callback.onProgress(request, current, total);
                }
            }
        }
        // Any status other than 200 throws, which the caller reports as code 1002.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("upload refused: " + connection.getResponseCode());
        }
        // The returned address is the same one the file was put to.
        return url;
    }
}
