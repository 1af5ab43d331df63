/*
 * Delivers a network gateway info object to the caller.
 */
package com.ld.sdk.account.api.result;

import com.changzhi.net.NetGatewayInfo;

public interface NetGatewayListener {
    void callback(NetGatewayInfo info);
}
