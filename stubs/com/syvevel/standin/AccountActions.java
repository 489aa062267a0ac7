package com.syvevel.standin;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in backend: accounts. Verification codes (issued and logged, as the SMS would carry
 * them), registration, log-in with a token and its timed check, user data and password reset.
 */
public class AccountActions implements ActionGroup {

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_verify_code", AccountActions::sendCode);
        actions.put("get_reset_pass_verify", AccountActions::sendResetCode);
        actions.put("get_reset_pass", AccountActions::sendResetCode);
        actions.put("check_verify_code", AccountActions::checkCode);
        actions.put("get_username_by_phone", AccountActions::userNameByPhone);
        actions.put("register", AccountActions::register);
        actions.put("login", AccountActions::login);
        actions.put("act_login", AccountActions::actLogin);
        actions.put("open_app", AccountActions::openApp);
        actions.put("set_reset_pass", AccountActions::resetPassword);
        actions.put("get_user_data", AccountActions::userData);
        actions.put("set_user_data", AccountActions::setUserData);
    }

    static JSONObject sendCode(JSONObject p, Backend b) throws Exception {
        String tel = p.optString("user_tel");
        if (tel.isEmpty()) {
            return Backend.reply(Backend.ERROR, "手机号不能为空", null);
        }
        b.issueCode(p.optString("user_zone"), tel);
        return Backend.ok(null);
    }

    static JSONObject sendResetCode(JSONObject p, Backend b) throws Exception {
        if (b.findByTel(p.optString("user_zone"), p.optString("user_tel")) == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        return sendCode(p, b);
    }

    static JSONObject checkCode(JSONObject p, Backend b) throws Exception {
        if (!b.checkCode(p.optString("user_zone"), p.optString("user_tel"), p.optString("verify_code"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        return Backend.ok(null);
    }

    static JSONObject userNameByPhone(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.findByTel(p.optString("user_zone"), p.optString("user_tel"));
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        return Backend.ok(new JSONObject().put("user_name", a.userName));
    }

    static JSONObject register(JSONObject p, Backend b) throws Exception {
        String zone = p.optString("user_zone");
        String tel = p.optString("user_tel");
        String name = p.optString("user_name").trim();
        String password = p.optString("password");
        if (name.isEmpty() || password.isEmpty()) {
            return Backend.reply(Backend.ERROR, "用户名或密码不能为空", null);
        }
        if (!b.checkCode(zone, tel, p.optString("verify_code"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        if (b.findByName(name) != null) {
            return Backend.reply(Backend.ERROR, "用户名已存在", null);
        }
        if (b.findByTel(zone, tel) != null) {
            return Backend.reply(Backend.ERROR, "手机号已注册", null);
        }
        b.useCode(zone, tel);
        Backend.Account a = b.createAccount(name, password, zone, tel, p.optString("email"));
        return Backend.ok(new JSONObject().put("user_id", a.userId).put("user_name", a.userName));
    }

    /** type 1: user name and password; 2: phone and password; 3: phone and verification code. */
    static JSONObject login(JSONObject p, Backend b) throws Exception {
        String type = p.optString("type");
        String zone = p.optString("user_zone");
        String account = p.optString("user_tel");
        String secret = p.optString("verify_code");
        Backend.Account a;
        if ("3".equals(type)) {
            if (!b.checkCode(zone, account, secret)) {
                return Backend.reply(Backend.ERROR, "验证码错误", null);
            }
            b.useCode(zone, account);
            a = b.findByTel(zone, account);
            if (a == null) {
                return Backend.reply("405", "用户不存在", null);
            }
            return loggedIn(a, b);
        }
        a = "2".equals(type) ? b.findByTel(zone, account) : b.findByName(account);
        return checkPassword(a, secret, b);
    }

    static JSONObject actLogin(JSONObject p, Backend b) throws Exception {
        return checkPassword(b.findByName(p.optString("account")), p.optString("password"), b);
    }

    /** TokenCheckTask's timed log-in check: the token it sends under phone_info (expired: 601). */
    static JSONObject openApp(JSONObject p, Backend b) throws Exception {
        if (b.session(new JSONObject().put("token", p.optString("phone_info"))) == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        return Backend.ok(null);
    }

    private static JSONObject checkPassword(Backend.Account a, String password, Backend b) throws Exception {
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        if (!a.password.equals(password)) {
            return Backend.reply(Backend.ERROR, "密码错误", null);
        }
        return loggedIn(a, b);
    }

    private static JSONObject loggedIn(Backend.Account a, Backend b) throws Exception {
        return Backend.ok(userJson(a).put("token", b.issueToken(a)));
    }

    /** The profile's other fields, under the names that MainTabMy and ChattingPersonalInfo read. */
    static final String[] PROFILE = {"age", "sex", "summary", "address", "province", "city", "small_image"};

    static JSONObject userJson(Backend.Account a) throws Exception {
        JSONObject user = new JSONObject().put("user_id", a.userId).put("user_name", a.userName)
                .put("nick_name", a.nickName).put("image", a.image).put("email", a.email)
                .put("mobile_phone", a.tel);
        for (String key : PROFILE) {
            user.put(key, a.profile.optString(key));
        }
        return user;
    }

    static JSONObject resetPassword(JSONObject p, Backend b) throws Exception {
        String zone = p.optString("user_zone");
        String tel = p.optString("user_tel");
        if (!b.checkCode(zone, tel, p.optString("verify_code"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        Backend.Account a = b.findByTel(zone, tel);
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        b.useCode(zone, tel);
        a.password = p.optString("password");
        return Backend.ok(null);
    }

    static JSONObject userData(JSONObject p, Backend b) throws Exception {
        b.session(p);
        String who = p.optString("user_account");
        Backend.Account a = b.find(who.isEmpty() ? p.optString("user_id") : who);
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        return Backend.ok(userJson(a));
    }

    static JSONObject setUserData(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.session(p);
        if (a == null) {
            a = b.find(p.optString("user_info"));
        }
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        if (p.has("nick_name")) {
            a.nickName = p.optString("nick_name");
        }
        if (p.has("image")) {
            a.image = p.optString("image");
        }
        for (String key : PROFILE) {
            if (p.has(key)) {
                a.profile.put(key, p.optString(key));
            }
        }
        return Backend.ok(userJson(a));
    }
}
