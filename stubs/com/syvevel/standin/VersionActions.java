package com.syvevel.standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the app's released version, which the login screen and Settings > About ask
 * for (get_version) and the updater asks for by apk name (get_apk_version). The platform's
 * operator puts a release up ({@link #release}: tests call it); until then there is none to offer.
 * Kept per backend.
 */
public class VersionActions implements ActionGroup {

    private static class Release {
        String code;
        String name;
        String content;
        String size;
    }

    private static final Map<Backend, Release> RELEASES = new WeakHashMap<>();

    /** Puts up a release of the app (the operator's job): tests call it. */
    public static void release(Backend b, int code, String name, String content, String size) {
        Release r = new Release();
        r.code = String.valueOf(code);
        r.name = name;
        r.content = content;
        r.size = size;
        synchronized (RELEASES) {
            RELEASES.put(b, r);
        }
    }

    private static Release current(Backend b) {
        synchronized (RELEASES) {
            return RELEASES.get(b);
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_version", VersionActions::version);
        actions.put("get_apk_version", VersionActions::apkVersion);
    }

    /** type ("1": Android): the release in data {vercode, vername, content, size}. */
    static JSONObject version(JSONObject p, Backend b) throws Exception {
        Release r = current(b);
        if (r == null) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(new JSONObject().put("vercode", r.code).put("vername", r.name)
                .put("content", r.content).put("size", r.size));
    }

    /** access_key, apk_name: the release's vercode and vername, which the updater reads in "return". */
    static JSONObject apkVersion(JSONObject p, Backend b) throws Exception {
        Release r = current(b);
        if (r == null) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(null).put("vercode", r.code).put("vername", r.name);
    }
}
