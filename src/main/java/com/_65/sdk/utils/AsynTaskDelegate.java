package com._65.sdk.utils;

/**
 * Receives the reply text of a ReqTask on the main thread, or null when no reply came.
 */
public interface AsynTaskDelegate {
    /**
     * Called once per ReqTask. Implementations must handle a null result themselves.
     */
    void execute(String result);
}
