/*
 * Process-wide holder of one socket. getInstance is synchronized, so the singleton is created once
 * even when threads race, and closeTcp closes the socket, prints any close failure and clears the
 * field, so a second call does nothing.
 */
package com.changzhi;

import java.net.Socket;

/**
 * Holds the gateway connection; logout closes whatever it holds.
 */
public class TcpManager {
    private static TcpManager instance;
    private Socket socket;

    public static synchronized TcpManager getInstance() {
        if (instance == null) {
            instance = new TcpManager();
        }
        return instance;
    }

    public void closeTcp() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }
}
