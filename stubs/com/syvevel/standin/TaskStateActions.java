package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the card's task state. The platform lists apps to install (its catalog, put up
 * by its operator: {@link #CATALOG} from the start; tests call {@link #addApkTask} for more); a user
 * adds an app to his tasks, signs it when done (the sign list), and keeps one referral code per
 * app, which he can mark read. Each app has credit ("cre") and referral ("ref") pictures, put up
 * with it ({@link #addImage}). Kept per backend.
 *
 * The app sends the user under different keys by screen (user_info, token, content): the first
 * that names an account is the user.
 */
public class TaskStateActions implements ActionGroup {

    /**
     * The operator's app tasks: name, package, download address, kind (is_apk: 1 an app to
     * download, 0 a page to register on, 2 both) and the page; each with its credit and referral
     * pictures, at MEDIA and the package.
     */
    static final String[][] CATALOG = {{"星河阅读", "com.xinghe.reader", "http://apps.example/reader.apk", "1", ""},
            {"星河商城", "com.xinghe.mall", "http://apps.example/mall.apk", "2", "http://apps.example/mall/register.html"},
            {"星河资讯", "com.xinghe.news", "", "0", "http://apps.example/news/register.html"}};

    /** Where the app fetches an app's pictures from, by screen (their paths are under each). */
    static final String[] MEDIA = {"http://media.example", "http://image-server.example", "http://img.example"};

    /** The title of a task's register page in CATALOG (StandinServer.pageTitle), or null. */
    static String pageTitle(String url) {
        for (String[] t : CATALOG) {
            if (t[4].equals(url)) {
                return t[0] + "注册";
            }
        }
        return null;
    }

    public static class ApkTask {
        public String id;
        public String name;
        public String apk;
        public String path;
        public String isApk;
        public String regUrl;
    }

    private static class State {
        final Map<String, ApkTask> catalog = new LinkedHashMap<>();
        final Map<String, Map<String, String>> myTasks = new HashMap<>();
        final Map<String, Map<String, String>> signs = new HashMap<>();
        final Map<String, Map<String, String>> refCodes = new HashMap<>();
        final Map<String, Map<String, String>> refStates = new HashMap<>();
        final Map<String, List<String>> images = new HashMap<>();
        int nextId = 1;
    }

    private static final Map<Backend, State> STATES = new WeakHashMap<>();

    private static State state(Backend b) {
        synchronized (STATES) {
            State s = STATES.get(b);
            if (s == null) {
                s = new State();
                STATES.put(b, s);
                for (String[] t : CATALOG) {
                    addApkTask(b, t[0], t[1], t[2], t[3], t[4]);
                    for (String type : new String[]{"cre", "ref"}) {
                        String path = "/task/" + t[1] + "/" + type + ".png";
                        try {
                            for (String media : MEDIA) {
                                b.putPicture(media + path);
                            }
                        } catch (java.io.IOException e) {
                            throw new IllegalStateException(e);
                        }
                        addImage(b, t[1], type, path);
                    }
                }
            }
            return s;
        }
    }

    /** Puts an app into the platform's catalog (the operator's job): tests call it. */
    public static ApkTask addApkTask(Backend b, String name, String apk, String path, String isApk, String regUrl) {
        State s = state(b);
        synchronized (s) {
            ApkTask t = new ApkTask();
            t.id = String.valueOf(s.nextId++);
            t.name = name;
            t.apk = apk;
            t.path = path;
            t.isApk = isApk;
            t.regUrl = regUrl;
            s.catalog.put(t.id, t);
            return t;
        }
    }

    /** Puts up a picture of an app (the operator's job): tests call it. */
    public static void addImage(Backend b, String apk, String type, String path) {
        State s = state(b);
        synchronized (s) {
            List<String> list = s.images.get(apk + "/" + type);
            if (list == null) {
                list = new ArrayList<>();
                s.images.put(apk + "/" + type, list);
            }
            list.add(path);
        }
    }

    public static String refCodeState(Backend b, String idOrName, String apk) {
        State s = state(b);
        synchronized (s) {
            return of(s.refStates, b.find(idOrName).userId).get(apk);
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_all_task", TaskStateActions::catalog);
        actions.put("add_my_task", TaskStateActions::addMine);
        actions.put("get_my_task_list", TaskStateActions::mine);
        actions.put("del_my_task", TaskStateActions::delMine);
        actions.put("set_sign", TaskStateActions::sign);
        actions.put("get_sign_list", TaskStateActions::signs);
        actions.put("del_sign", TaskStateActions::delSign);
        actions.put("get_ref_code", TaskStateActions::refCode);
        actions.put("add_ref_code", TaskStateActions::addRefCode);
        actions.put("del_ref_code", TaskStateActions::delRefCode);
        actions.put("set_ref_code_state", TaskStateActions::setRefCodeState);
        actions.put("get_img_list", TaskStateActions::images);
    }

    private static Backend.Account owner(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.session(p);
        for (String key : new String[]{"user_info", "content", "token"}) {
            if (a == null && !p.optString(key).isEmpty()) {
                a = b.find(p.optString(key));
            }
        }
        return a;
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    private static ApkTask byApk(State s, String apk) {
        for (ApkTask t : s.catalog.values()) {
            if (t.apk.equals(apk)) {
                return t;
            }
        }
        return null;
    }

    private static Map<String, String> of(Map<String, Map<String, String>> all, String userId) {
        Map<String, String> m = all.get(userId);
        if (m == null) {
            m = new LinkedHashMap<>();
            all.put(userId, m);
        }
        return m;
    }

    /** A user's entries (id -> apk name) as the lists show them: ID, task_name, ApkName, status. */
    private static JSONArray rows(State s, Map<String, String> entries, String status) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            ApkTask t = byApk(s, e.getValue());
            list.put(new JSONObject().put("ID", e.getKey()).put("task_name", t == null ? "" : t.name)
                    .put("ApkName", e.getValue()).put("status", status));
        }
        return list;
    }

    static JSONObject catalog(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            if (s.catalog.isEmpty()) {
                return Backend.reply(Backend.NO_DATA, "暂无任务", null);
            }
            JSONArray list = new JSONArray();
            for (ApkTask t : s.catalog.values()) {
                list.put(new JSONObject().put("task_id", t.id).put("task_name", t.name).put("apk_name", t.apk)
                        .put("path", t.path).put("is_apk", t.isApk).put("reg_url", t.regUrl));
            }
            return Backend.ok(new JSONObject().put("task_list", list));
        }
    }

    static JSONObject addMine(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            String apk = p.optString("task_id");
            if (byApk(s, apk) == null) {
                return Backend.reply(Backend.ERROR, "任务不存在", null);
            }
            Map<String, String> mine = of(s.myTasks, a.userId);
            if (mine.containsValue(apk) || of(s.signs, a.userId).containsValue(apk)) {
                return Backend.reply(Backend.ERROR, "已添加过该任务", null);
            }
            mine.put(String.valueOf(s.nextId++), apk);
            return Backend.ok(null);
        }
    }

    static JSONObject mine(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Map<String, String> mine = of(s.myTasks, a.userId);
            if (mine.isEmpty()) {
                return Backend.reply(Backend.NO_DATA, "暂无任务", null);
            }
            return Backend.ok(new JSONObject().put("task_list", rows(s, mine, "0")));
        }
    }

    static JSONObject delMine(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            if (of(s.myTasks, a.userId).remove(p.optString("task_id")) == null) {
                return Backend.reply(Backend.ERROR, "任务不存在", null);
            }
            return Backend.ok(null);
        }
    }

    /** Signing an app marks it done: it leaves the user's tasks for the sign list. */
    static JSONObject sign(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            String apk = p.optString("sign_id");
            if (byApk(s, apk) == null) {
                return Backend.reply(Backend.ERROR, "任务不存在", null);
            }
            Map<String, String> signed = of(s.signs, a.userId);
            if (signed.containsValue(apk)) {
                return Backend.reply(Backend.ERROR, "已签到过该任务", null);
            }
            Iterator<String> it = of(s.myTasks, a.userId).values().iterator();
            while (it.hasNext()) {
                if (it.next().equals(apk)) {
                    it.remove();
                }
            }
            signed.put(String.valueOf(s.nextId++), apk);
            return Backend.ok(null);
        }
    }

    static JSONObject signs(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Map<String, String> signed = of(s.signs, a.userId);
            if (signed.isEmpty()) {
                return Backend.reply(Backend.NO_DATA, "暂无签到", null);
            }
            return Backend.ok(new JSONObject().put("sign_list", rows(s, signed, "1")));
        }
    }

    static JSONObject delSign(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            String id = p.optString("sign_id");
            List<Map<String, String>> all = new ArrayList<>(s.signs.values());
            for (Map<String, String> signed : all) {
                if (signed.remove(id) != null) {
                    return Backend.ok(null);
                }
            }
            return Backend.reply(Backend.ERROR, "签到不存在", null);
        }
    }

    static JSONObject refCode(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            String code = of(s.refCodes, a.userId).get(p.optString("user_id"));
            if (code == null) {
                return Backend.reply(Backend.NO_DATA, "暂无推广码", null);
            }
            return Backend.ok(new JSONObject().put("ref_code", code));
        }
    }

    static JSONObject addRefCode(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        String code = p.optString("super_code").trim();
        if (code.isEmpty()) {
            return Backend.reply(Backend.ERROR, "请输入推广码", null);
        }
        State s = state(b);
        synchronized (s) {
            of(s.refCodes, a.userId).put(p.optString("ref_code"), code);
            return Backend.ok(new JSONObject().put("ref_code", code));
        }
    }

    static JSONObject delRefCode(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            if (of(s.refCodes, a.userId).remove(p.optString("ref_code")) == null) {
                return Backend.reply(Backend.ERROR, "暂无推广码", null);
            }
            return Backend.ok(null);
        }
    }

    static JSONObject setRefCodeState(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            String apk = p.optString("apk_name");
            if (!of(s.refCodes, a.userId).containsKey(apk)) {
                return Backend.reply(Backend.ERROR, "暂无推广码", null);
            }
            of(s.refStates, a.userId).put(apk, p.optString("state"));
            return Backend.ok(null);
        }
    }

    static JSONObject images(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            List<String> list = s.images.get(p.optString("apk_name") + "/" + p.optString("type"));
            if (list == null || list.isEmpty()) {
                return Backend.reply(Backend.NO_DATA, "暂无相关图片", null);
            }
            JSONArray out = new JSONArray();
            for (String path : list) {
                out.put(new JSONObject().put("path", path));
            }
            return Backend.ok(new JSONObject().put("img_list", out));
        }
    }
}
