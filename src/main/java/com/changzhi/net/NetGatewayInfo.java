package com.changzhi.net;

/**
 * The gateway that keep-alive answers with.
 */
public class NetGatewayInfo {
    public String host;
    /**
     * Both fields are public. host is null and port is 0 until they are filled.
     */
    public int port;
}
