package com.syvevel.im.host;

import com.syvevel.standin.StandinServer;

/**
 * Starts the stand-in backend once in this JVM, on a free port of this machine, and points the
 * app's HTTP traffic at it as its proxy (the setting that StandinServer describes).
 */
public final class HostBackend {
    private static StandinServer server;

    private HostBackend() {
    }

    public static synchronized StandinServer start() throws Exception {
        if (server == null) {
            server = StandinServer.start(Integer.getInteger("standin.port", 0));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }
}
