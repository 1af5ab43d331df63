package com.ld.sdk.account.imagecompress.oss.model;

/**
 * What is put to object storage: the key and the local file.
 */
public class PutObjectRequest {
    /**
     * Final fields, so a request cannot be pointed elsewhere after it is built.
     */
    public final String objectKey;
    public final String uploadFilePath;

    public PutObjectRequest(String objectKey, String uploadFilePath) {
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }
}
