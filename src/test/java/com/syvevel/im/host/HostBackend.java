package com.syvevel.im.host;

import com.syvevel.standin.StandinServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Starts the stand-in backend once in this JVM, on a free port of this machine, and points the
 * app's HTTP and HTTPS traffic at it as its proxy (the settings that StandinServer describes; set
 * again on each call, since a test with a server of its own may clear them). The JVM trusts the
 * stand-in's test certificate only when it is given its trust store at start
 * (-Djavax.net.ssl.trustStore=target/standin-trust.p12, as app/pom.xml's argLine and check.py do):
 * the app's start-up, which runs before any test code, fixes Conscrypt's default trust manager.
 */
public final class HostBackend {
    private static StandinServer server;

    private HostBackend() {
    }

    public static synchronized StandinServer start() throws Exception {
        if (server == null) {
            server = StandinServer.start(Integer.getInteger("standin.port", 0));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Runs the steps and gives what the stand-in logged (to standard output) while they ran. */
    public static String logOf(Runnable steps) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            steps.run();
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }
}
