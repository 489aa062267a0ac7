package com.syvevel.standin;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in backend: the state it serves from, held in memory: accounts, issued verification
 * codes, login tokens with their expiry, chat messages, the offline list of each user, the
 * push channels of the users online and the pictures of the operator's content, by address.
 */
public class Backend {
    /** Reply codes as the app reads them. */
    public static final String OK = "200";
    public static final String ERROR = "400";
    public static final String NO_DATA = "500";
    public static final String TOKEN_EXPIRED = "601";

    public static class Account {
        public String userId;
        public String userName;
        public String password;
        public String zone;
        public String tel;
        public String email;
        public String nickName;
        public String image = "";
        /** What the profile screen saved (AccountActions.PROFILE), by the names it is read back. */
        public final JSONObject profile = new JSONObject();
    }

    public interface Channel {
        boolean send(String text);
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final AtomicLong nextMessageId = new AtomicLong(1);
    private final long tokenTtlMillis;
    private final long codeTtlMillis;

    final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>();
    /** The zone and number (the key of codes) that the last code for each number went to. */
    private final Map<String, String> lastKeys = new HashMap<>();
    private final Map<String, String> tokenUser = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    final Map<String, JSONObject> messages = new LinkedHashMap<>();
    private final Map<String, List<String>> offline = new HashMap<>();
    private final Map<String, Channel> online = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    /**
     * The server's own pictures that the app names by address: a group member's default head
     * picture and the collected-emoji panel's fixed first picture. They are up from the start.
     */
    static final String[] APP_PICTURES = {"http://cdn.example/data/image/default_head_image.png",
            "http://images.example/data/image/default_head_image.png",
            "http://share.example/yjb_data/image/default_head_image.png",
            "http://files.example/data/image/default_head_image.png",
            "http://app.example/app_data/image/default_head_image.png",
            "cdn.example/api/uploads/1488597397.png", "app-server.example/api/uploads/1488597397.png",
            "emoji.example/api/uploads/1488597397.png"};

    public Backend(long tokenTtlMillis, long codeTtlMillis) {
        this.tokenTtlMillis = tokenTtlMillis;
        this.codeTtlMillis = codeTtlMillis;
        try {
            for (String url : APP_PICTURES) {
                putPicture(url);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address that the request being answered was posted to (some actions share a name across paths). */
    public static final ThreadLocal<String> TARGET = new ThreadLocal<>();

    public static void log(String line) {
        System.out.println("[standin] " + line);
    }

    public static JSONObject reply(String code, String message, Object data) throws Exception {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("message", message);
        if (data != null) {
            ret.put("data", data);
        }
        return ret;
    }

    public static JSONObject ok(Object data) throws Exception {
        return reply(OK, "操作成功", data == null ? new JSONObject() : data);
    }

    // ---- the operator's pictures ----

    /**
     * Puts up a picture of the operator's content at url (written with or without "http://"): a
     * small square of one colour, picked from the url, as a PNG. Returns the url.
     */
    public String putPicture(String url) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(url.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        synchronized (this) {
            pictures.put(url.contains("://") ? url : "http://" + url, png.toByteArray());
        }
        return url;
    }

    /** The picture put up at this address (a GET through the proxy asks for it), or null. */
    public synchronized byte[] picture(String url) {
        return pictures.get(url);
    }

    // ---- verification codes ----

    private static String phoneKey(String zone, String tel) {
        return (zone == null || zone.isEmpty() ? "86" : zone.replace("+", "")) + "-" + tel;
    }

    public synchronized String issueCode(String zone, String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        String key = phoneKey(zone, tel);
        codes.put(key, code);
        lastKeys.put(tel, key);
        codeExpiry.put(key, System.currentTimeMillis() + codeTtlMillis);
        log("verification code for " + key + ": " + code);
        return code;
    }

    /** The last code issued for the phone (what the SMS would have carried), or null. */
    public synchronized String lastCode(String zone, String tel) {
        return codes.get(phoneKey(zone, tel));
    }

    /** The last code issued for the phone number in any zone, or null. */
    public synchronized String lastCode(String tel) {
        return codes.get(lastKeys.get(tel));
    }

    public synchronized boolean checkCode(String zone, String tel, String code) {
        String key = phoneKey(zone, tel);
        Long expiry = codeExpiry.get(key);
        return code != null && code.equals(codes.get(key)) && expiry != null
                && expiry > System.currentTimeMillis();
    }

    public synchronized void useCode(String zone, String tel) {
        codes.remove(phoneKey(zone, tel));
        codeExpiry.remove(phoneKey(zone, tel));
    }

    // ---- accounts ----

    public synchronized Account findByName(String name) {
        for (Account a : accountsById.values()) {
            if (a.userName.equals(name)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account findByTel(String zone, String tel) {
        for (Account a : accountsById.values()) {
            if (phoneKey(a.zone, a.tel).equals(phoneKey(zone, tel))) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account find(String idOrName) {
        Account a = accountsById.get(idOrName);
        return a != null ? a : findByName(idOrName);
    }

    /** The ids of every account. */
    public synchronized java.util.Set<String> userIds() {
        return new java.util.LinkedHashSet<>(accountsById.keySet());
    }

    public synchronized Account createAccount(String userName, String password, String zone, String tel,
                                              String email) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId.getAndIncrement());
        a.userName = userName;
        a.password = password;
        a.zone = zone;
        a.tel = tel;
        a.email = email;
        a.nickName = userName;
        accountsById.put(a.userId, a);
        log("registered " + userName + " as " + a.userId);
        return a;
    }

    // ---- tokens ----

    public synchronized String issueToken(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("tk");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokenUser.put(token.toString(), a.userId);
        tokenExpiry.put(token.toString(), System.currentTimeMillis() + tokenTtlMillis);
        return token.toString();
    }

    /**
     * The session that a request's "token" (or "user_info") names: null when the value is no
     * token this backend issued, the account when it is valid.
     * @throws TokenExpiredException when it was issued and has expired
     */
    public synchronized Account session(JSONObject params) throws TokenExpiredException {
        for (String key : new String[]{"token", "user_info"}) {
            String token = params.optString(key);
            if (tokenUser.containsKey(token)) {
                if (tokenExpiry.get(token) <= System.currentTimeMillis()) {
                    throw new TokenExpiredException();
                }
                return accountsById.get(tokenUser.get(token));
            }
        }
        return null;
    }

    public static class TokenExpiredException extends Exception {
    }

    // ---- messages and push ----

    public synchronized JSONObject storeMessage(Account from, String recvId, String type, String msgType,
                                                String content, String image, String realImage) throws Exception {
        JSONObject m = new JSONObject();
        String id = String.valueOf(nextMessageId.getAndIncrement());
        m.put("id", id);
        m.put("type", type);
        m.put("msg_type", msgType);
        m.put("user_id", from.userId);
        m.put("recv_id", recvId);
        m.put("user_name", from.userName);
        m.put("nick_name", from.nickName);
        m.put("head_image", from.image);
        m.put("mark_name", "");
        m.put("remark", "");
        m.put("image", image);
        m.put("real_image", realImage);
        m.put("content", content);
        m.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        messages.put(id, m);
        return m;
    }

    /** Pushes a new-message notice to the receiver, or keeps the message on its offline list. */
    public void deliver(JSONObject message) throws Exception {
        String recvId = message.getString("recv_id");
        JSONObject notice = new JSONObject();
        notice.put("0x05", new org.json.JSONArray().put(message.getString("user_id")).put(message.getString("id")));
        if (!push(recvId, notice.toString())) {
            keep(recvId, message.getString("id"));
        }
    }

    /** Keeps the message on the user's offline list. */
    public void keep(String userId, String id) {
        synchronized (this) {
            List<String> list = offline.get(userId);
            if (list == null) {
                list = new ArrayList<>();
                offline.put(userId, list);
            }
            list.add(id);
        }
        log("message " + id + " kept offline for " + userId);
    }

    /** Drops the message, and its id from the offline lists that hold it. */
    public synchronized void deleteMessage(String id) {
        messages.remove(id);
        for (List<String> ids : offline.values()) {
            ids.remove(id);
        }
    }

    public synchronized List<JSONObject> takeOffline(String userId) {
        return takeOffline(userId, Integer.MAX_VALUE);
    }

    /** The oldest messages (at most limit) kept for the user, which count as delivered from now on. */
    public synchronized List<JSONObject> takeOffline(String userId, int limit) {
        List<JSONObject> out = new ArrayList<>();
        List<String> ids = offline.getOrDefault(userId, new ArrayList<>());
        while (!ids.isEmpty() && out.size() < limit) {
            out.add(messages.get(ids.remove(0)));
        }
        if (ids.isEmpty()) {
            offline.remove(userId);
        }
        return out;
    }

    public synchronized JSONObject message(String id) {
        return messages.get(id);
    }

    public synchronized void online(String userId, Channel channel) {
        online.put(userId, channel);
        log(userId + " online");
    }

    public synchronized boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    public synchronized void offline(Channel channel) {
        online.values().remove(channel);
    }

    public boolean push(String userId, String text) {
        Channel channel;
        synchronized (this) {
            channel = online.get(userId);
        }
        boolean sent = channel != null && channel.send(text);
        if (sent) {
            log("pushed to " + userId + ": " + text);
        }
        return sent;
    }
}
