/*
 * Persists user, account, settings and task values in one named SharedPreferences file. Each value
 * has a getter that returns a fixed default when its key is absent, and a setter that writes
 * through the single shared editor and commits at once. The constructor must run first, because it
 * opens the file and creates that editor; every later put reuses it, so writes from all setters
 * land in the same file. Generic put and get methods reach any key, including those the typed
 * accessors use, and clear() wipes the whole file.
 */
package com.syvevel.im.tryant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppPreferences {

    /**
     * The four KEY_ values equal the literal keys used by the matching is/set methods below, which
     * repeat the strings instead of referring to these constants. A caller using putBoolean or
     * getBoolean with a constant reaches the same entry only while both spellings stay identical.
     */
    public static final String KEY_MESSAGE_NOTIFY = "message_notify";

    public static final String KEY_MESSAGE_SOUND = "message_sound";

    public static final String KEY_SHOW_HEAD = "show_head";
    /**
     * 下拉刷新声音
     */
    public static final String KEY_PULLREFRESH_SOUND = "pullrefresh_sound";

    /**
     * Held for the object's lifetime; getters read it directly and see values committed through
     * editor immediately.
     */
    private SharedPreferences prefs;
    /**
     * Created once in the constructor and shared by every setter. Each setter's put is followed by
     * commit(), which writes synchronously on the calling thread; its boolean result is ignored
     * throughout.
     */
    private SharedPreferences.Editor editor;

    /**
     * @param context
     * @param pkgname 包名
     */
    public AppPreferences(Context context, String pkgname) {
        // Mode 0 is Context.MODE_PRIVATE. pkgname is the file name, so two instances built with
        // the same name share the same data.
        prefs = context.getSharedPreferences(pkgname, 0);
        editor = prefs.edit();
    }

    /**
     * 清除配置信息
     */
    public void clear() {
        // clear() followed by commit() removes every key in the file, including those written by
        // other instances opened with the same name. Afterwards each getter returns its default,
        // e.g. isMessageNotify() becomes true again and getFaceEffects() becomes 3.
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }

    /**
     * @appid
     */
    public void setAppid(String appid) {
        // The key strings are the names stored in the file; changing any of them makes values
        // already saved under the old name unreachable.
        editor.putString("appid", appid);
        editor.commit();
    }

    public String getAppid() {
        // An absent key reads as an empty string here and in most String getters, so callers
        // cannot tell a missing value from one stored as empty.
        return prefs.getString("appid", "");
    }

    /**
     * setPhone and setPhoneNumber write the same "phone" key, and getPhone and getPhoneNumber read
     * it, so either pair overwrites and sees the other's value.
     */
    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }

    /**
     * "userId" is a different key from "userid" (setUserIdentifier) and "user_id" (setUserIdText);
     * keys are case-sensitive, so these are three separate values.
     */
    public void setUserId(String userId) {
        editor.putString("userId", userId);
        editor.commit();
    }

    public void setUsername(String username) {
        editor.putString("username", username);
        editor.commit();
    }

    public void setUserImage(String userImage) {
        editor.putString("userimage", userImage);
        editor.commit();
    }

    public String getUserImage() {
        return prefs.getString("userimage", "");
    }

    public String getUserId() {
        return prefs.getString("userId", "");
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void setChannelId(String channelId) {
        editor.putString("ChannelId", channelId);
        editor.commit();
    }

    public String getChannelId() {
        return prefs.getString("ChannelId", "");
    }

    /**
     * @昵称
     */
    public void setNick(String nick) {
        // "nick", "nickName" and "perNick" are three separate keys; writing one leaves the others
        // unchanged.
        editor.putString("nick", nick);
        editor.commit();
    }

    public String getNick() {
        return prefs.getString("nick", "");
    }

    /**
     * @登陆密码
     */
    public void setPassword(String password) {
        editor.putString("password", password);
        editor.commit();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    /**
     * @选择的头像
     */
    public void setHeadIcon(int resId) {
        // "headIcon" and "headImage" are separate int keys, and both read as 0 when nothing is
        // stored.
        editor.putInt("headIcon", resId);
        editor.commit();
    }

    public int getHeadIcon() {
        return prefs.getInt("headIcon", 0);
    }

    /**
     * 个性签名
     */
    public void setTag(String tag) {
        editor.putString("tag", tag);
        editor.commit();
    }

    public String getTag() {
        return prefs.getString("tag", "");
    }

    public boolean isMessageNotify() {
        // Defaults to true, as do message_sound, pullrefresh_sound and show_head, so these
        // settings are on until explicitly set to false. Every other boolean flag in this class
        // defaults to false.
        return prefs.getBoolean("message_notify", true);
    }

    public void setMessageNotify(boolean isSendBroadcast) {
        editor.putBoolean("message_notify", isSendBroadcast);
        editor.commit();
    }

    public boolean isMessageSound() {
        return prefs.getBoolean("message_sound", true);
    }

    public void setMessageSound(boolean isSendBroadcast) {
        editor.putBoolean("message_sound", isSendBroadcast);
        editor.commit();
    }

    public boolean isPullrefreshSound() {
        return prefs.getBoolean("pullrefresh_sound", true);
    }

    public void setPullrefreshSound(boolean isSendBroadcast) {
        editor.putBoolean("pullrefresh_sound", isSendBroadcast);
        editor.commit();
    }

    public boolean isShowHead() {
        return prefs.getBoolean("show_head", true);
    }

    public void setShowHead(boolean isSendBroadcast) {
        editor.putBoolean("show_head", isSendBroadcast);
        editor.commit();
    }

    public int getFaceEffects() {
        // The default 3 matches the value setFaceEffects substitutes for out-of-range input.
        return prefs.getInt("face_effects", 3);
    }

    public void setFaceEffects(int f) {
        // Only 0 through 11 are stored as given; anything else becomes 3, e.g. 12 or -1 store 3
        // while 11 stores 11.
        if (f < 0 || f > 11) {
            f = 3;
        }

        editor.putInt("face_effects", f);
        editor.commit();
    }

    /**
     * The generic accessors address any key in the file, including keys the typed methods use; for
     * example, putBoolean("mice", true) is then seen by isMice().
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String defValue) {
        // TextUtils.isEmpty is true for both null and "", so a null default is replaced by "" and
        // a missing key never yields null. A non-empty default is returned as given; e.g.
        // getString("x", null) with no "x" stored gives "".
        return prefs.getString(key, TextUtils.isEmpty(defValue) ? "" : defValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void noOp(String string) {

    }

    // 用户名和密码
    public void setAppUserName(String username) {
        editor.putString("app_user_name", username);
        editor.commit();
    }

    public String getAppUserName() {
        return prefs.getString("app_user_name", "");
    }

    public void setAppPassword(String password) {
        editor.putString("app_password", password);
        editor.commit();
    }

    public String getAppPassword() {
        return prefs.getString("app_password", "");
    }

    /**
     * @手机号
     */
    public void setPhoneNumber(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getPhoneNumber() {
        return prefs.getString("phone", "");
    }

    public void setQqNum(String qqNum) {
        editor.putString("qqnum", qqNum);
        editor.commit();
    }

    public String getQqNum() {
        return prefs.getString("qqnum", "");
    }

    public void setQqPwd(String qqPwd) {
        editor.putString("qqpwd", qqPwd);
        editor.commit();
    }

    public String getQqPwd() {
        return prefs.getString("qqpwd", "");
    }

    public void setWeichatNum(String weichat) {
        editor.putString("weichatnum", weichat);
        editor.commit();
    }

    public String getWeichatNum() {
        return prefs.getString("weichatnum", "");
    }

    public String getWeichatPwd() {
        // Reads "weichatpwd", which stays at the empty default until something stores that key,
        // for example through putString.
        return prefs.getString("weichatpwd", "");
    }

    public void setFullName(String mFullName) {
        editor.putString("xingming", mFullName);
        editor.commit();
    }

    public String getFullName() {
        return prefs.getString("xingming", "");
    }

    public void setUserIdentifier(String mFullName) {
        // Writes "userid", all lower case, which is separate from the "userId" used by setUserId.
        editor.putString("userid", mFullName);
        editor.commit();
    }

    public String getUserIdentifier() {
        return prefs.getString("userid", "");
    }

    public void setBankAccount(String mFullName) {
        // "bankacount", "bankNum" and "bankNo" are distinct keys that do not share values.
        editor.putString("bankacount", mFullName);
        editor.commit();
    }

    public String getBankAccount() {
        return prefs.getString("bankacount", "");
    }

    public void setWebPwd(String webpwd) {
        editor.putString("webpwd", webpwd);
        editor.commit();
    }

    public String getWebPwd() {
        return prefs.getString("webpwd", "");
    }

    public void setPayPwd(String payPwd) {
        editor.putString("paypwd", payPwd);
        editor.commit();
    }

    public String getPayPwd() {
        return prefs.getString("paypwd", "");
    }

    public void setAlipay(String alipay) {
        editor.putString("alipay", alipay);
        editor.commit();
    }

    public String getAlipay() {
        return prefs.getString("alipay", "");
    }

    public void setTenpay(String tenpay) {
        editor.putString("tenpay", tenpay);
        editor.commit();
    }

    public String getTenpay() {
        return prefs.getString("tenpay", "");
    }

    public void setPairName(String pairName) {
        editor.putString("pairname", pairName);
        editor.commit();
    }

    public String getPairName() {
        return prefs.getString("pairname", "");
    }

    /**
     * 当前积分
     *
     * @param score
     */
    public void setScore(String score) {
        // "score" and "scores" are separate entries, so setScore and setScores do not affect each
        // other.
        editor.putString("score", score);
        editor.commit();
    }

    public String getScore() {
        return prefs.getString("score", "");
    }

    /**
     * 设置备注名
     */
    public void setRemarkName(String remarkName) {
        editor.putString("remarkname", remarkName);
        editor.commit();
    }

    public String getRemarkName() {
        return prefs.getString("remarkname", "");
    }

    /**
     * 接入WIFI信息
     */
    public void setWifiSsid(String wifiSsid) {
        editor.putString("wifi_ssid", wifiSsid);
        editor.commit();
    }

    public String getWifiSsid() {
        return prefs.getString("wifi_ssid", "");
    }

    public void setWifiPass(String wifiPass) {
        editor.putString("wifi_pass", wifiPass);
        editor.commit();
    }

    public String getWifiPass() {
        return prefs.getString("wifi_pass", "");
    }


    public void setMice(boolean mice) {
        editor.putBoolean("mice", mice);
        editor.commit();
    }

    public boolean isMice() {
        // Defaults to false when no value has been stored.
        return prefs.getBoolean("mice", false);
    }

    /**
     * @label 获取完善个人信息中的信息
     */
    public void setPerNick(String nick) {
        editor.putString("perNick", nick);
        editor.commit();
    }

    public String getPerNick() {
        return prefs.getString("perNick", "");
    }

    public void setPerUserName(String userName) {
        editor.putString("perUserName", userName);
        editor.commit();
    }

    public String getPerUserName() {
        return prefs.getString("perUserName", "");
    }

    public void setPerSignature(String sign) {
        editor.putString("perSignature", sign);
        editor.commit();
    }

    public String getPerSignature() {
        return prefs.getString("perSignature", "");
    }

    public void setPerAddress(String address) {
        editor.putString("perAddress", address);
        editor.commit();
    }

    public String getPerAddress() {
        return prefs.getString("perAddress", "");
    }

    /**
     * 存入int值
     */
    public void putInt(String key, int result) {
        // Int counterpart of the generic accessors; any key can be used, including "face_effects",
        // which then bypasses the 0 to 11 range check in setFaceEffects.
        editor.putInt(key, result);
        editor.commit();
    }

    public int getInt(String key, int i) {
        return prefs.getInt(key, i);
    }

    /**
     * 设置实名认证
     */
    public void setStatus(String status) {
        editor.putString("status", status);
        editor.commit();
    }

    public String getStatus() {
        return prefs.getString("status", "");
    }

    public String getToken() {
        // Reads "token", which this class writes only through the generic putString; while absent
        // it reads as "".
        return prefs.getString("token", "");

    }

    /**
     * 设置推荐时间的
     */
    public void setHasPushedNowday(String time) {
        editor.putString("hasPushedNowday", time);
        editor.commit();
    }

    public String getHasPushedNowday() {
        return prefs.getString("hasPushedNowday", "");
    }

    /**
     * 设置user_id
     */
    public void setUserIdText(String time) {
        // "user_id" is separate from both "userId" and "userid".
        editor.putString("user_id", time);
        editor.commit();
    }

    public String getUserIdText() {
        return prefs.getString("user_id", "");
    }

    /**
     * 设置签到状态
     */
    public void setSignStatus(boolean signStatus) {
        editor.putBoolean("signStatus", signStatus);
        editor.commit();
    }

    public boolean isSignStatus() {
        return prefs.getBoolean("signStatus", false);
    }

    /**
     * 设置文章签到状态
     *
     * @param signStatus
     */
    public void setTextSignStatus(boolean signStatus) {
        editor.putBoolean("textSignStatus", signStatus);
        editor.commit();
    }

    public boolean isTextSignStatus() {
        return prefs.getBoolean("textSignStatus", false);
    }

    /**
     * 设置任务个数
     */
    public void setTaskNum(String taskNum) {
        // "taskNum" and "tasksNum" (setTasksNum) are separate keys.
        editor.putString("taskNum", taskNum);
        editor.commit();
    }

    public String getTaskNum() {
        return prefs.getString("taskNum", "");
    }

    /**
     * 设置功能
     */
    public void setTaskOne(String taskNum) {
        editor.putString("taskone", taskNum);
        editor.commit();
    }

    public String getTaskOne() {
        return prefs.getString("taskone", "");
    }

    /**
     * 设置功能
     */
    public void setTaskOn(Boolean taskOn) {
        // The Boolean argument is unboxed for putBoolean, so passing null throws
        // NullPointerException before anything is stored.
        editor.putBoolean("taskon", taskOn);
        editor.commit();
    }

    public boolean isTaskOn() {
        return prefs.getBoolean("taskon", false);
    }

    /**
     * 设置完成任务的个数
     */
    public void setTasksNum(String tasksNum) {
        editor.putString("tasksNum", tasksNum);
        editor.commit();
    }

    public String getTasksNum() {
        return prefs.getString("tasksNum", "");
    }

    /**
     * 设置积分字符串
     */
    public void setScores(String tasksNum) {
        editor.putString("scores", tasksNum);
        editor.commit();
    }

    public String getScores() {
        return prefs.getString("scores", "");
    }

    /**
     * 设置WebSocket 时间
     */
    public void setWsTime(Long wsTime) {
        // The Long argument is unboxed, so null throws NullPointerException and nothing is stored.
        editor.putLong("WStime", wsTime);
        editor.commit();
    }

    public Long getWsTime() {
        // With no stored value, the default is evaluated on each call, so it returns the current
        // time and differs between calls rather than staying a fixed value. The result is boxed
        // into a Long.
        return prefs.getLong("WStime", System.currentTimeMillis());
    }

    /**
     * 设置是否被拉黑
     */
    public void setPullBlack(boolean pullBlack) {
        editor.putBoolean("pullblack", pullBlack);
        editor.commit();
    }

    public boolean isPullBlack() {
        return prefs.getBoolean("pullblack", false);
    }

    /**
     * 设置 昵称
     */
    public void setNickName(String nickName) {
        editor.putString("nickName", nickName);
        editor.commit();
    }

    public String getNickName() {
        return prefs.getString("nickName", "");
    }

    /**
     * 设置 年龄
     */
    public void setAge(String nickName) {
        editor.putString("age", nickName);
        editor.commit();
    }

    public String getAge() {
        return prefs.getString("age", "");
    }

    /**
     * 设置 性别
     */
    public void setSex(String sex) {
        editor.putString("sex", sex);
        editor.commit();
    }

    public String getSex() {
        return prefs.getString("sex", "");
    }

    /**
     * 设置性别选中状态
     */
    public void setSexChecked(boolean sexChecked) {
        editor.putBoolean("sexChecked", sexChecked);
        editor.commit();
    }

    public boolean isSexChecked() {
        return prefs.getBoolean("sexChecked", false);
    }

    /**
     * 设置 头像
     */
    public void setHeadImage(int headImage) {
        editor.putInt("headImage", headImage);
        editor.commit();
    }

    public int getHeadImage() {
        return prefs.getInt("headImage", 0);
    }

    /**
     * 设置简介
     */
    public void setSummary(String summary) {
        editor.putString("summary", summary);
        editor.commit();
    }

    public String getSummary() {
        return prefs.getString("summary", "");
    }

    /**
     * 设置地址
     */
    public void setAddress(String address) {
        editor.putString("address", address);
        editor.commit();
    }

    public String getAddress() {
        return prefs.getString("address", "");
    }

    /**
     * 设置省名
     */
    public void setProvinceName(String address) {
        // "provinceName" is separate from "province" (setProvince), and "cityName" from "city".
        editor.putString("provinceName", address);
        editor.commit();
    }

    public String getProvinceName() {
        return prefs.getString("provinceName", "");
    }

    /**
     * 设置城市名
     */
    public void setCityName(String address) {
        editor.putString("cityName", address);
        editor.commit();
    }

    public String getCityName() {
        return prefs.getString("cityName", "");
    }

    /**
     * 设置头像url
     */
    public void setHeadImageUrl(String address) {
        editor.putString("headImageUrl", address);
        editor.commit();
    }

    public String getHeadImageUrl() {
        return prefs.getString("headImageUrl", "");
    }

    /**
     * 设置上传头像url
     */
    public void setUploadImageUrl(String address) {
        editor.putString("uploadImageUrl", address);
        editor.commit();
    }

    public String getUploadImageUrl() {
        return prefs.getString("uploadImageUrl", "");
    }

    /**
     * 更多页面头像本地存储，通过拍照或本地图库更改头像
     *
     * @param address
     */
    public void setLocalHeadImageUrl(String address) {
        // "localheadImageUrl" is separate from "headImageUrl" and "uploadImageUrl", so each of the
        // three head image URLs is kept on its own.
        editor.putString("localheadImageUrl", address);
        editor.commit();
    }

    public String getLocalHeadImageUrl() {
        return prefs.getString("localheadImageUrl", "");
    }

    /**
     * 设置真实姓名
     */
    public void setRealName(String address) {
        editor.putString("realName", address);
        editor.commit();
    }

    public String getRealName() {
        return prefs.getString("realName", "");
    }

    /**
     * 设置身份证号
     */
    public void setIdNo(String address) {
        editor.putString("idNo", address);
        editor.commit();
    }

    public String getIdNo() {
        return prefs.getString("idNo", "");
    }

    /**
     * 名片消息存储
     *
     * @param address
     */
    public void setCardMsgType(String address) {
        //type  0：没有接受到  1：已经接受到
        editor.putString("card_msg_type", address.trim());
        // The argument was trimmed before the put, so a null value has already thrown
        // NullPointerException and nothing reaches this commit.
        editor.commit();
    }

    public String getCardMsgType() {
        // Unlike most String getters here, a missing key reads as "1" rather than empty, the same
        // as a stored "1".
        return prefs.getString("card_msg_type", "1");
    }

    /* 获取apk名称 */
    public void setReffeApkName(String address) {
        // trim() strips leading and trailing whitespace before storing, so " abc " is saved as
        // "abc"; a null argument throws NullPointerException and stores nothing.
        editor.putString("reffe_apk_name", address.trim());
        editor.commit();
    }

    public String getReffeApkName() {
        return prefs.getString("reffe_apk_name", "");
    }

    /**
     * 门店--机构邀请码
     *
     * @param address
     */
    public void setInviteCode(String address) {
        // Trimmed like the apk name, with the same NullPointerException on null.
        editor.putString("inviteCode", address.trim());
        editor.commit();
    }

    public String getInviteCode() {
        return prefs.getString("inviteCode", "");
    }

    /**
     * 设置银行名称
     */
    public void setBankName(String address) {
        editor.putString("bankName", address);
        editor.commit();
    }

    public String getBankName() {
        return prefs.getString("bankName", "");
    }

    /**
     * 设置bankNo
     */
    public void setBankNo(String address) {
        editor.putString("bankNo", address);
        editor.commit();
    }

    public String getBankNo() {
        return prefs.getString("bankNo", "");
    }

    /**
     * 设置bankId
     */
    public void setBankId(String address) {
        editor.putString("bankId", address);
        editor.commit();
    }

    public String getBankId() {
        return prefs.getString("bankId", "");
    }

    /**
     * 设置银行账户
     */
    public void setBankNum(String address) {
        editor.putString("bankNum", address);
        editor.commit();
    }

    public String getBankNum() {
        return prefs.getString("bankNum", "");
    }

    /**
     * 设置银行账户名
     */
    public void setBankNam(String address) {
        editor.putString("bankNam", address);
        editor.commit();
    }

    public String getBankNam() {
        return prefs.getString("bankNam", "");
    }

    /**
     * 设置省
     */
    public void setProvince(String address) {
        editor.putString("province", address);
        editor.commit();
    }

    public String getProvince() {
        return prefs.getString("province", "");
    }

    /**
     * 设置市
     */
    public void setCity(String address) {
        editor.putString("city", address);
        editor.commit();
    }

    public String getCity() {
        return prefs.getString("city", "");
    }

    /**
     * ringerMode 正常或静音模式
     */
    public void setRingerMode(boolean address) {
        // Defaults to false when no value has been stored.
        editor.putBoolean("ringerMode", address);
        editor.commit();
    }

    public boolean isRingerMode() {
        return prefs.getBoolean("ringerMode", false);
    }

}
