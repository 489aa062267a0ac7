package com.syvevel.im.host;

import com.syvevel.standin.StandinServer;

/**
 * Starts the stand-in backend once in this JVM, on a free port of this machine, and points the
 * app's HTTP and HTTPS traffic at it as its proxy (the settings that StandinServer describes); the
 * JVM trusts the stand-in's test certificate (target/standin-trust.p12 by default, made by
 * build/standin-cert.sh; -Dstandin.trustStore, or -Djavax.net.ssl.trustStore given at start, wins).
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
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
            if (System.getProperty("javax.net.ssl.trustStore") == null) {
                System.setProperty("javax.net.ssl.trustStore",
                        System.getProperty("standin.trustStore", "target/standin-trust.p12"));
                System.setProperty("javax.net.ssl.trustStorePassword", "standin-test");
            }
        }
        return server;
    }
}
