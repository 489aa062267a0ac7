package com.syvevel.standin;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the YJB card as a device (the card is not rebuilt): the text session that the
 * pairing screen holds with it on its hotspot. It listens on a free port of this machine (the
 * settings card.host and card.port point the app's session at it), takes the first line (the
 * JSON with the Wi-Fi and passwords the app sends on connecting) and then asks for each value in
 * turn, one prompt a line, acknowledging each answer; after the last it says "end", and the
 * app's "end" closes the session. What it was told stays in {@link #received()}.
 */
public class CardDevice {
    /** The prompts in the order the card asks, with the prefix of the answer each expects. */
    private static final String[][] STEPS = {
            {"WIFI ssid", "WIFI_ssid="},
            {"WIFI pwd", "WIFI_pwd="},
            {"s_n", "sn_ack="},
            {"APP LOGIN pwd", "APP_LOGIN_pwd="},
            {"APP TRADE pwd", "APP_TRADE_pwd="},
    };

    private final ServerSocket server;
    private final Map<String, String> received = new LinkedHashMap<>();
    private volatile JSONObject config;
    private volatile boolean ended;

    private CardDevice() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    /** Starts the device and points the app's session at it. */
    public static CardDevice start() throws IOException {
        final CardDevice device = new CardDevice();
        System.setProperty("card.host", "127.0.0.1");
        System.setProperty("card.port", String.valueOf(device.server.getLocalPort()));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                device.serve();
            }
        }, "CardDevice");
        t.setDaemon(true);
        t.start();
        return device;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The answers the app gave, under each answer's prefix without "=". */
    public synchronized Map<String, String> received() {
        return new LinkedHashMap<>(received);
    }

    /** The JSON line the app sent on connecting, or null. */
    public JSONObject config() {
        return config;
    }

    /** Whether the app closed the session with "end". */
    public boolean ended() {
        return ended;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                talk(s);
            } catch (IOException e) {
                Backend.log("card device: " + e);
            }
        }
    }

    private void talk(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        OutputStream out = s.getOutputStream();
        String first = in.readLine();
        try {
            config = new JSONObject(first);
        } catch (Exception e) {
            Backend.log("card device: first line is no JSON: " + first);
        }
        int step = 0;
        say(out, STEPS[step][0]);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("end")) {
                ended = true;
                return;
            }
            if (line.equals("start") || step >= STEPS.length) {
                continue;
            }
            String prefix = STEPS[step][1];
            if (!line.startsWith(prefix)) {
                say(out, STEPS[step][0]);
                continue;
            }
            synchronized (this) {
                received.put(prefix.substring(0, prefix.length() - 1), line.substring(prefix.length()));
            }
            say(out, line);
            step++;
            say(out, step < STEPS.length ? STEPS[step][0] : "end");
        }
    }

    private static void say(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
    }
}
