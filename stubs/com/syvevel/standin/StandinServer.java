package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had: a small program that serves, on one port
 * of this machine, the app's encrypted HTTP posts ({"action": ..., "lorlario": {...}}, answered
 * {"action": ..., "return": {"code": ..., ...}}) and its WebSocket push channel, from the state in
 * Backend, and under the path /coin/ the coin network's service (CoinNetwork), whose answers have
 * no such wrapper. The app reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT sends every host name and address of the app (and the push channel's
 * fixed address and port) here, so the server answers whatever host a request names. Its https
 * addresses come the same way (-Dhttps.proxyHost/-Dhttps.proxyPort): a CONNECT is answered by
 * serving TLS inside the tunnel with the test-only certificate that build/standin-cert.sh makes
 * for the app's host names (key store: -Dstandin.keyStore, target/standin.p12 by default), which
 * the app's JVM trusts through -Djavax.net.ssl.trustStore=target/standin-trust.p12.
 *
 * Start: java -cp CLASSPATH com.syvevel.standin.StandinServer [PORT] (or -Dstandin.port=PORT;
 * 8090 by default). Settings: standin.tokenTtlSeconds (login token lifetime, 7 days by default),
 * standin.codeTtlSeconds (verification code lifetime, 600 by default).
 */
public class StandinServer {
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Backend backend;
    private final Map<String, Action> actions = Actions.all();
    private final Map<String, Action> coinActions = CoinNetwork.actions();
    private final ServerSocket serverSocket;
    private SSLSocketFactory tlsFactory;
    private volatile boolean running = true;

    public StandinServer(int port, Backend backend) throws IOException {
        this.backend = backend;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Backend.log("listening on 127.0.0.1:" + getPort());
    }

    public static StandinServer start(int port) throws IOException {
        long tokenTtl = Long.getLong("standin.tokenTtlSeconds", 7 * 24 * 3600L) * 1000;
        long codeTtl = Long.getLong("standin.codeTtlSeconds", 600L) * 1000;
        return new StandinServer(port, new Backend(tokenTtl, codeTtl));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8090);
        start(port);
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public Backend getBackend() {
        return backend;
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "standin-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (running) {
                    Backend.log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            exchange(s);
        } catch (Exception e) {
            Backend.log("connection failed: " + e);
        }
    }

    /** Serves one request on s: a post, the push channel, or a CONNECT to an https address. */
    private void exchange(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            webSocket(in, out, headers);
            return;
        }
        String[] parts = requestLine.split(" ");
        if ("CONNECT".equals(parts[0]) && parts.length > 1) {
            tunnel(s, parts[1]);
            return;
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String target = parts.length > 1 ? parts[1] : "/";
        boolean get = "GET".equals(parts[0]);
        byte[] page = get ? webPage(target) : null;
        byte[] file = page == null && get ? CircleActions.file(backend, target) : page;
        file = file == null && get ? backend.picture(target) : file;
        if (file != null) {
            Backend.log("GET " + target);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (page != null ? "text/html; charset=utf-8" : "image/jpeg")
                    + "\r\nContent-Length: " + file.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(file);
            out.flush();
            return;
        }
        if (get && !"/rates".equals(target)) {
            // another web address (the shop's, a link a user typed) is the outside web
            Backend.log("GET " + target + ": not served");
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        String reply = get ? CoinActions.btcRates()
                : headers.getOrDefault("content-type", "").startsWith("multipart/form-data")
                ? target.endsWith("/file.php") ? ChatActions.uploadFiles(backend, headers.get("content-type"), java.util.Arrays.copyOf(body, read))
                : target.endsWith("/upload_image.php") ? ChatActions.uploadImages(backend, headers.get("content-type"), java.util.Arrays.copyOf(body, read))
                : CircleActions.upload(backend, headers.get("content-type"), java.util.Arrays.copyOf(body, read))
                : answer(target, new String(body, 0, read, StandardCharsets.UTF_8));
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        String status = reply.isEmpty() ? "400 Bad Request" : "200 OK";
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** The title of the page at an address that the stand-in names itself, or null. */
    static String pageTitle(String url) {
        String title = TryantAdsActions.pageTitle(url);
        title = title == null ? TaskStateActions.pageTitle(url) : title;
        title = title == null ? TryantMainActions.pageTitle(url) : title;
        return title == null ? WalletActions.pageTitle(url) : title;
    }

    /** The plain page at an address that the stand-in names itself (a GET through the proxy), or null. */
    private static byte[] webPage(String url) {
        String title = pageTitle(url);
        return title == null ? null : ("<html><head><title>" + title + "</title></head><body>" + title + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Answers CONNECT host:port and serves the request inside as the TLS server for that host. */
    private void tunnel(Socket s, String authority) throws Exception {
        int colon = authority.lastIndexOf(':');
        String host = colon > 0 ? authority.substring(0, colon) : authority;
        int port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1)) : 443;
        SSLSocketFactory factory = tlsFactory();
        OutputStream out = s.getOutputStream();
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        Backend.log("CONNECT " + authority);
        SSLSocket tls = (SSLSocket) factory.createSocket(s, host, port, true);
        tls.setUseClientMode(false);
        try (Socket t = tls) {
            exchange(t);
        }
    }

    private synchronized SSLSocketFactory tlsFactory() throws Exception {
        if (tlsFactory == null) {
            String path = System.getProperty("standin.keyStore", "target/standin.p12");
            char[] password = "standin-test".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                keys.load(in, password);
            } catch (IOException e) {
                throw new IOException("no key store at " + path + " (build/standin-cert.sh makes it)", e);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            tlsFactory = context.getSocketFactory();
        }
        return tlsFactory;
    }

    /** The encrypted, URL-encoded reply to an encrypted, URL-encoded post; empty if unreadable. */
    String answer(String target, String body) throws Exception {
        String json = YjbCipher.decrypt(URLDecoder.decode(body.trim(), "utf-8"));
        if (json == null) {
            Backend.log("unreadable post to " + target);
            return "";
        }
        JSONObject request = new JSONObject(json);
        String action = request.optString("action");
        JSONObject params = request.optJSONObject("lorlario");
        if (params == null) {
            params = new JSONObject();
        }
        Backend.log("POST " + target + " " + action + " " + params);
        Backend.TARGET.set(target);
        JSONObject ret;
        boolean coin = CoinNetwork.serves(target);
        Action handler = (coin ? coinActions : actions).get(action);
        try {
            ret = handler == null ? Backend.reply("404", "无效的请求", null) : handler.handle(params, backend);
        } catch (Backend.TokenExpiredException e) {
            ret = Backend.reply(Backend.TOKEN_EXPIRED, "token过期", null);
        }
        JSONObject reply = coin ? ret : new JSONObject().put("action", action).put("return", ret);
        Backend.log("reply " + reply);
        return URLEncoder.encode(YjbCipher.encrypt(reply.toString()), "utf-8").replace("*", "%2A");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    // ---- the push channel (RFC 6455 text frames) ----

    private void webSocket(InputStream in, OutputStream out, Map<String, String> headers) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        final Object lock = new Object();
        Backend.Channel channel = text -> {
            synchronized (lock) {
                try {
                    writeFrame(out, 0x1, text.getBytes(StandardCharsets.UTF_8));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        };
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                int opcode = b0 & 0x0F;
                long len = b1 & 0x7F;
                if (len == 126) {
                    len = (in.read() << 8) | in.read();
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | in.read();
                    }
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    readFully(in, mask);
                }
                byte[] payload = new byte[(int) len];
                readFully(in, payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 0x8) {
                    synchronized (lock) {
                        writeFrame(out, 0x8, payload);
                    }
                    break;
                } else if (opcode == 0x9) {
                    synchronized (lock) {
                        writeFrame(out, 0xA, payload);
                    }
                } else if (opcode == 0x1 || opcode == 0x0) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        onText(message.toString("UTF-8"), channel);
                        message.reset();
                    }
                }
            }
        } finally {
            backend.offline(channel);
        }
    }

    private void onText(String text, Backend.Channel channel) throws Exception {
        Backend.log("ws " + text);
        JSONObject frame = new JSONObject(text);
        if (frame.has("YJB_login")) {
            backend.online(frame.getJSONArray("YJB_login").getString(0), channel);
            channel.send(new JSONObject().put("0xff", new JSONArray().put("200")).toString());
        } else if (frame.has("0xff")) {
            channel.send(new JSONObject().put("0xff", new JSONArray().put("200")).toString());
        } else if (frame.has("YJB_room")) {
            backend.push(frame.getJSONObject("YJB_room").optString("ToUser"), text);
        } else {
            ChatActions.onFrame(frame, channel, backend);
        }
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int read = 0;
        while (read < buf.length) {
            int n = in.read(buf, read, buf.length - read);
            if (n < 0) {
                throw new IOException("closed");
            }
            read += n;
        }
    }

    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xFF);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) {
                out.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
            }
        }
        out.write(payload);
        out.flush();
    }
}
