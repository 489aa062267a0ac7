package com.session;

import android.content.Context;
import android.os.Handler;

import com.belvezo.init.PairConstants;
import com.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The text session with a paired device on its hotspot: a TCP connection to host:PORT that
 * sends the first message on connecting and then each line handed to send. Each line the device
 * sends reaches the handler as a message: a prompt or acknowledgement of PairConstants under its
 * code, "end" as MSG_QUIT, anything else as code 0 with the line as its text.
 */
public class ServerSession {

    private static final String TAG = "ServerSession";
    /** The port that the device listens on. */
    public static final int PORT = 8888;
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final Handler handler;
    private final String host;
    private final String firstMessage;
    private volatile Socket socket;
    private volatile boolean connected;
    private Thread reader;
    /** One sending thread at most, so lines keep their order; it ends after 30 s idle. */
    private final ExecutorService sender = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private ServerSession(Handler handler, String host, String firstMessage) {
        this.handler = handler;
        this.host = host;
        this.firstMessage = firstMessage;
    }

    public static ServerSession create(Context context, Handler handler, String host, String firstMessage) {
        return new ServerSession(handler, host, firstMessage);
    }

    /** Connects on a thread of its own, unless connected or connecting already. */
    public synchronized void connect() {
        if (reader != null && reader.isAlive()) {
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                talk();
            }
        }, TAG);
        reader.start();
    }

    public void start() {
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Sends one line to the device, on a sending thread, in the order handed over. */
    public void send(final String text) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                write(text);
            }
        });
    }

    public void close() {
        connected = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.error(TAG, e.toString());
            }
        }
    }

    public void stop() {
        close();
    }

    private void talk() {
        try {
            Socket s = new Socket();
            socket = s;
            // The settings card.host and card.port point the session at a stand-in of the device.
            s.connect(new InetSocketAddress(System.getProperty("card.host", host),
                    Integer.getInteger("card.port", PORT)), CONNECT_TIMEOUT_MS);
            connected = true;
            if (firstMessage != null && firstMessage.length() > 0) {
                write(firstMessage);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                handler.obtainMessage(codeOf(line), line).sendToTarget();
            }
        } catch (IOException e) {
            Logger.error(TAG, "session with " + host + ": " + e);
            if (socket != null) {
                handler.obtainMessage(0, e.toString()).sendToTarget();
            }
        } finally {
            close();
        }
    }

    private synchronized void write(String text) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write((text + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            Logger.error(TAG, "send: " + e);
        }
    }

    /** The handler code of a line that the device sent. */
    static int codeOf(String line) {
        String text = line.trim();
        if (text.equals(PairConstants.CMD_END)) {
            return PairConstants.MSG_QUIT;
        }
        if (text.startsWith(PairConstants.PREFIX_WIFI_SSID)) {
            return PairConstants.MSG_WIFI_SSID_ACK;
        }
        if (text.startsWith(PairConstants.PREFIX_WIFI_PWD)) {
            return PairConstants.MSG_WIFI_PWD_ACK;
        }
        if (text.startsWith(PairConstants.PREFIX_SN_ACK)) {
            return PairConstants.MSG_SN_ACK;
        }
        if (text.startsWith(PairConstants.PREFIX_APP_LOGIN_PWD)) {
            return PairConstants.MSG_LOGIN_PWD_ACK;
        }
        if (text.startsWith(PairConstants.PREFIX_APP_TRADE_PWD)) {
            return PairConstants.MSG_TRADE_PWD_ACK;
        }
        if (text.equals(PairConstants.LABEL_WIFI_SSID)) {
            return PairConstants.MSG_ENTER_WIFI_SSID;
        }
        if (text.equals(PairConstants.LABEL_WIFI_PWD)) {
            return PairConstants.MSG_ENTER_WIFI_PWD;
        }
        if (text.equals(PairConstants.LABEL_SN)) {
            return PairConstants.MSG_ENTER_SN;
        }
        if (text.equals(PairConstants.LABEL_APP_LOGIN_PWD)) {
            return PairConstants.MSG_ENTER_LOGIN_PWD;
        }
        if (text.equals(PairConstants.LABEL_APP_TRADE_PWD)) {
            return PairConstants.MSG_ENTER_TRADE_PWD;
        }
        return 0;
    }
}
