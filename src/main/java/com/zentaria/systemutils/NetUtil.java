package com.zentaria.systemutils;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Network helpers.
 */
public class NetUtil {

    /**
     * True when a server socket can be bound to the port on all local addresses. The socket is
     * closed again before returning, so the port stays free for the caller.
     */
    public static boolean isPortAvailable(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
