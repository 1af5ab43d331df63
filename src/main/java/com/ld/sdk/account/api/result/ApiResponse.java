package com.ld.sdk.account.api.result;

/**
 * The account server's reply: code, message and data. 200 is success.
 */
public class ApiResponse<T> {
    public int code;
    public String message;
    public T data;

    /**
     * Only 200 counts; message and data are whatever the server sent.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
