/*
 * Keeps the app's login, profile, settings, wallet and per-user values in one named
 * SharedPreferences file, behind typed getters and setters. The constructor opens the file once
 * and keeps one Editor. Every setter puts a value through that shared editor and commits at once,
 * so each write is stored before the setter returns and no edit is left pending. Getters read
 * straight from the preferences, each with its own default for a missing key. Several methods
 * share one key, and many later methods only forward to earlier ones, so renaming a key changes
 * every method that reaches it.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.bean.Wallet;
import com.tools.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances opened with the same cacheName get the same underlying SharedPreferences within the
 * process, so a value committed through one instance is visible to the others.
 */
public class SharePreferenceUtil {
	// 消息提醒KEY
	public static final String MESSAGE_NOTIFY_KEY = "message_notify";
	// 消息声音KEY
	public static final String MESSAGE_SOUND_KEY = "message_sound";
	// 下拉刷新声音KEY
	public static final String PULLREFRESH_SOUND_KEY = "pullrefresh_sound";
	// 显示头像KEY
	public static final String SHOW_HEAD_KEY = "show_head";

	/**
	 * Created once in the constructor and reused by every setter; because each setter commits
	 * right after its put, no uncommitted change carries over into the next call.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Source of every read; each getter passes its own default, so a key that was never written
	 * returns that default instead of failing.
	 */
	private SharedPreferences preferences;
	/**
	 * Application context, used later by getPhoneInfo and getDeviceId; keeping it instead of the
	 * caller's context means this object does not hold an Activity.
	 */
	private Context context;


	/**
	 * cacheName picks the preferences file and MODE_PRIVATE limits it to this app; the file is
	 * opened through the passed context, while only the application context is stored.
	 */
	public SharePreferenceUtil(Context context, String cacheName) {
		this.context = context.getApplicationContext();
		preferences = context.getSharedPreferences(cacheName,
				Context.MODE_PRIVATE);
		// One editor for the whole life of the object; commit() writes synchronously and returns a
		// success flag.
		editor = preferences.edit();
	}

	/**
	 * Removes every key in this file, including per-user entries, the wallet list and the cached
	 * phone info; clear and commit must stay together, or the removal would wait for the next
	 * setter's commit.
	 */
	public void clear() {
		if (editor != null) {
			editor.clear();
			editor.commit();
		}
	}

	public void setAppId(String id){
		editor.putString("appid", id);
		editor.commit();
	}

	public String getAppId() {
		return preferences.getString("appid", "");
	}

	/**
	 * Shares the key "phone" with setContactPhone, so whichever of the two setters ran last
	 * decides what both getPhone and getContactPhone return.
	 */
	public void setPhone(String Phone){
		editor.putString("phone", Phone);
		editor.commit();
	}

	public String getPhone(){
		return preferences.getString("phone", "");
	}


	/**
	 * The key "userId" differs from "userid" (setAccountUserId) and "user_id" (setUserIdentifier)
	 * because keys are case-sensitive; getUserName, getAccount and the other aliases below all
	 * read this key.
	 */
	public void setUserId(String id){
		editor.putString("userId", id);
		editor.commit();
	}

	public String getUserId() {
		return preferences.getString("userId", "");
	}

	public void setChannelId(String channelId) {
		editor.putString("ChannelId", channelId);
		editor.commit();
	}

	public String getChannelId() {
		return preferences.getString("ChannelId", "");
	}

	public void setNick(String nick) {
		editor.putString("nick", nick);
		editor.commit();
	}

	public String getNick() {
		return preferences.getString("nick", "");
	}

	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	/**
	 * Stores an int resource id; 0 is returned when none was saved.
	 */
	public void setHeadIcon(int resId) {
		editor.putInt("headIcon", resId);
		editor.commit();
	}

	public int getHeadIcon() {
		return preferences.getInt("headIcon", 0);
	}

	public void setTag(String tag) {
		editor.putString("tag", tag);
		editor.commit();
	}

	public String getTag() {
		return preferences.getString("tag", "");
	}

	// 获取设置是否提醒的KEY值
	public boolean isMessageNotify() {
		// Defaults to true, so notifications count as on until setMessageNotify(false) has been
		// committed.
		return preferences.getBoolean(MESSAGE_NOTIFY_KEY, true);
	}

	// 设置是否提醒的KEY值
	public void setMessageNotify(boolean ifNotify) {
		editor.putBoolean(MESSAGE_NOTIFY_KEY, ifNotify);
		editor.commit();
	}

	// 获取设置消息是否提示声音
	public boolean isMessageSound() {
		// Defaults to true; isMute returns the negation of this value.
		return preferences.getBoolean(MESSAGE_SOUND_KEY, true);
	}

	// 设置消息是否提示声音
	public void setMessageSound(boolean ifNotify) {
		editor.putBoolean(MESSAGE_SOUND_KEY, ifNotify);
		editor.commit();
	}

	// 获取下拉刷新是否提示声音
	public boolean isPullrefreshSound() {
		return preferences.getBoolean(PULLREFRESH_SOUND_KEY, true);
	}

	// 设置下拉刷新是否提示声音
	public void setPullrefreshSound(boolean ifNotify) {
		editor.putBoolean(PULLREFRESH_SOUND_KEY, ifNotify);
		editor.commit();
	}

	// 获取是否显示头像名字
	public boolean isShowHead() {
		return preferences.getBoolean(SHOW_HEAD_KEY, true);
	}

	// 设置是否显示头像名字
	public void setShowHead(boolean ifNotify) {
		editor.putBoolean(SHOW_HEAD_KEY, ifNotify);
		editor.commit();
	}

	// 获取表情特效KEY
	public int getFaceEffects() {
		// The default 3 is the same value setFaceEffects stores for out-of-range input.
		return preferences.getInt("face_effects", 3);
	}

	// 设置表情特效
	public void setFaceEffects(int resId) {
		// Accepts 0 to 11 inclusive; anything else, e.g. 12 or -1, is stored as 3.
		if (resId < 0 || resId > 11) {
			resId = 3;
		}
		editor.putInt("face_effects", resId);
		editor.commit();
	}

	/**
	 * The generic accessors write any key the caller chooses into the same file as the named
	 * settings, so a caller key such as "token" replaces the named setting with that key.
	 */
	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key, String defValue) {
		// A null or empty defValue becomes "", so a missing key never yields null here; e.g.
		// getString("x", null) returns "".
		return preferences.getString(key, TextUtils.isEmpty(defValue)?"":defValue);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void ignoreKey(String key) {

	}

	/**
	 * app 用户名
	 */
	public void setAppUserName(String userName) {
		editor.putString("app_user_name", userName);
		editor.commit();
	}

	public String getAppUserName() {
		return preferences.getString("app_user_name", "");
	}

	/**
	 * app 密码
	 */
	public void setAppPassword(String password) {
		editor.putString("app_password", password);
		editor.commit();
	}

	public String getAppPassword() {
		return preferences.getString("app_password", "");
	}

	/**
	 * Same key "phone" as setPhone, so this and getPhone read and write one value.
	 */
	public void setContactPhone(String conacPhone) {
		editor.putString("phone", conacPhone);
		editor.commit();
	}

	public String getContactPhone() {
		return preferences.getString("phone", "");
	}

	public void setQqNum(String qqNum) {
		editor.putString("qqnum", qqNum);
		editor.commit();
	}

	public String getQqNum() {
		return preferences.getString("qqnum", "");
	}

	public void setQqPassword(String qqPassword) {
		editor.putString("qqpwd", qqPassword);
		editor.commit();
	}

	public String getQqPassword() {
		return preferences.getString("qqpwd", "");
	}

	public void setWeichatNum(String weichatNum) {
		editor.putString("weichatnum", weichatNum);
		editor.commit();
	}

	public String getWeichatNum() {
		return preferences.getString("weichatnum", "");
	}

	public String getWeichatPassword() {
		return preferences.getString("weichatpwd", "");
	}

	public void setFullName(String fullName) {
		editor.putString("xingming", fullName);
		editor.commit();
	}

	public String getFullName() {
		return preferences.getString("xingming", "");
	}

	/**
	 * Writes "userid" in lower case, which is a separate key from the "userId" used by setUserId.
	 */
	public void setAccountUserId(String userId) {
		editor.putString("userid", userId);
		editor.commit();
	}

	public String getAccountUserId() {
		return preferences.getString("userid", "");
	}

	public void setBankAccount(String bankAccount) {
		editor.putString("bankacount", bankAccount);
		editor.commit();
	}

	public String getBankAccount() {
		return preferences.getString("bankacount", "");
	}

	public void setWebPassword(String WebPassword) {
		editor.putString("webpwd", WebPassword);
		editor.commit();
	}

	public String getWebPassword() {
		return preferences.getString("webpwd", "");
	}

	public void setPayPassword(String payPassword) {
		editor.putString("paypwd", payPassword);
		editor.commit();
	}

	public String getPayPassword() {
		return preferences.getString("paypwd", "");
	}

	public void setAlipay(String payPassword) {
		editor.putString("alipay", payPassword);
		editor.commit();
	}

	public String getAlipay() {
		return preferences.getString("alipay", "");
	}

	public void setTenpay(String tenPay) {
		editor.putString("tenpay", tenPay);
		editor.commit();
	}

	public String getTenpay() {
		return preferences.getString("tenpay", "");
	}

	public void setPairName(String pairName) {
		editor.putString("pairname", pairName);
		editor.commit();
	}

	public String getPairName() {
		return preferences.getString("pairname", "");
	}

	public void setScore(String score) {
		editor.putString("score", score);
		editor.commit();
	}

	public String getScore() {
		return preferences.getString("score", "");
	}

	public void setRemarkName(String remarkName) {
		editor.putString("remarkname", remarkName);
		editor.commit();
	}

	public String getRemarkName() {
		return preferences.getString("remarkname", "");
	}

	public void setWifiSsid(String wifiSsid) {
		editor.putString("wifi_ssid", wifiSsid);
		editor.commit();
	}

	public String getWifiSsid() {
		return preferences.getString("wifi_ssid", "");
	}

	public void setWifiPassword(String wifiPass) {
		editor.putString("wifi_pass", wifiPass);
		editor.commit();
	}

	public String getWifiPassword() {
		return preferences.getString("wifi_pass", "");
	}

	public void setMice(boolean mice) {
		editor.putBoolean("mice", mice);
		editor.commit();
	}

	public boolean isMice() {
		// Defaults to false when never set.
		return preferences.getBoolean("mice", false);
	}

	// 获取设置个人信息
	public void setPerNick(String nick) {
		editor.putString("perNick", nick);
		editor.commit();
	}

	public String getPerNick() {
		return preferences.getString("perNick", "");
	}

	public void setPerUserName(String usreName) {
		editor.putString("perUserName", usreName);
		editor.commit();
	}

	public String getPerUserName() {
		return preferences.getString("perUserName", "");
	}

	public void setPerSignature(String signature) {
		editor.putString("perSignature", signature);
		editor.commit();
	}

	public String getPerSignature() {
		return preferences.getString("perSignature", "");
	}

	public void setPerAddress(String address) {
		editor.putString("perAddress", address);
		editor.commit();
	}

	public String getPerAddress() {
		return preferences.getString("perAddress", "");
	}

	public void putInt(String key, int pos) {
		editor.putInt(key, pos);
		editor.commit();
	}

	public int getInt(String key, int defPos) {
		return preferences.getInt(key, defPos);
	}

	// 获取设置个人信息状态
	public void setStatus(String status) {
		editor.putString("status", status);
		editor.commit();
	}

	public String getStatus() {
		return preferences.getString("status", "");
	}

	// 个人信息TOKEN
	public String getTokenOrDefault() {
		// Reads the same "token" key as setToken, but returns "Android" when no token is stored,
		// whereas getToken returns null.
		return preferences.getString("token", "Android");
	}

	public void setHasPushedNowday(String hasPushedNowday) {
		editor.putString("hasPushedNowday", hasPushedNowday);
		editor.commit();
	}

	public String getHasPushedNowday() {
		return preferences.getString("hasPushedNowday", "");
	}

	// 获取设置UserId
	public void setUserIdentifier(String userIdentifier) {
		// The key "user_id" is read by getUid, getMemberId, getLoginId and getMid.
		editor.putString("user_id", userIdentifier);
		editor.commit();
	}

	public String getUserIdentifier() {
		return preferences.getString("user_id", "");
	}

	public void setSignStatus(boolean signStatus) {
		editor.putBoolean("signStatus", signStatus);
		editor.commit();
	}

	public boolean isSignStatus() {
		return preferences.getBoolean("signStatus", false);
	}

	public void setTextSignStatus(boolean hasSign) {
		editor.putBoolean("textSignStatus", hasSign);
		editor.commit();
	}

	public boolean isTextSignStatus() {
		return preferences.getBoolean("textSignStatus", false);
	}

	// 任务数设置
	public void setTaskNum(String tasknum) {
		editor.putString("taskNum", tasknum);
		editor.commit();
	}

	public String getTaskNum() {
		return preferences.getString("taskNum", "");
	}

	// 任务类型设置
	public void setTaskOne(String taskone) {
		editor.putString("taskone", taskone);
		editor.commit();
	}

	public String getTaskOne() {
		return preferences.getString("taskone", "");
	}

	public void setTaskOn(Boolean taskone) {
		// The Boolean parameter is unboxed by putBoolean, so a null argument throws
		// NullPointerException and nothing is committed.
		editor.putBoolean("taskon", taskone);
		editor.commit();
	}

	public boolean isTaskOn() {
		return preferences.getBoolean("taskon", false);
	}

	// 任务数设置
	public void setTasksNum(String tasksnum) {
		editor.putString("tasksNum", tasksnum);
		editor.commit();
	}

	public String getTasksNum() {
		return preferences.getString("tasksNum", "");
	}

	public void setScores(String scores) {
		editor.putString("scores", scores);
		editor.commit();
	}

	public String getScores() {
		return preferences.getString("scores", "");
	}

	public void setWsTime(Long wTime) {
		// The Long is unboxed by putLong, so a null argument throws NullPointerException before
		// the commit.
		editor.putLong("WStime", wTime);
		editor.commit();
	}

	public Long getWsTime() {
		// The default is taken at the moment of the read, so until a value is stored each call
		// returns a fresh System.currentTimeMillis().
		return preferences.getLong("WStime",
				System.currentTimeMillis());
	}

	public void setWsMobileTime(Long wTime) {
		editor.putLong("WSMobiletime", wTime);
		editor.commit();
	}

	public Long getWsMobileTime() {
		// Same rule as getWsTime, on the separate key "WSMobiletime".
		return preferences.getLong("WSMobiletime",
				System.currentTimeMillis());
	}

	// 是否在黑名单里面
	public void setPullBlack(boolean commMsgFrom) {
		editor.putBoolean("pullblack", commMsgFrom);
		editor.commit();
	}

	public boolean isPullBlack() {
		return preferences.getBoolean("pullblack", false);
	}
	//======================== 设置等级里面个人信息 start ===================================
	//设置昵称
	public void setNickName(String userNickName){
		editor.putString("nickName", userNickName);
		editor.commit();
	}
	public String getNickName(){
		return preferences.getString("nickName", "");
	}
	//设置年龄
	public void setAge(String age){
		editor.putString("age", age);
		editor.commit();
	}
	public String getAge(){
		return preferences.getString("age", "");
	}
	//设置性别
	public void setSex(String sex){
		editor.putString("sex", sex);
		editor.commit();
	}
	public String getSex(){
		return preferences.getString("sex","");
	}
	//设置性别CheckBox
	public void setSexChecked(boolean isSex){
		editor.putBoolean("sexChecked", isSex);
		editor.commit();
	}
	public boolean isSexChecked(){
		return preferences.getBoolean("sexChecked", false);
	}
	//设置头像
	public void setHeadImage(int resId){
		editor.putInt("headImage", resId);
		editor.commit();
	}
	public int getHeadImage(){
		return preferences.getInt("headImage",0);
	}
	public void setSummary(String path){
		editor.putString("summary", path);
		editor.commit();
	}
	public String getSummary(){
		return preferences.getString("summary", "");
	}
	//设置地址
	public void setAddress(String address){
		editor.putString("address", address);
		editor.commit();
	}
	public String getAddress(){
		return preferences.getString("address", "");
	}
	//设置省
	public void setProvinceName(String provice){
		editor.putString("provinceName", provice);
		editor.commit();
	}
	public String getProvinceName(){
		return preferences.getString("provinceName", "");
	}
	//设置市
	public void setCityName(String city){
		editor.putString("cityName", city);
		editor.commit();
	}
	public String getCityName(){
		return preferences.getString("cityName", "");
	}
	//========================== 设置等级里面个人信息 end =======================================
	/***放入用户的头像下载地址**/
	public void setHeadImageUrl(String url){
		editor.putString("headImageUrl", url);
		editor.commit();
	}

	public String getHeadImageUrl(){
		// Returns null, not "", when unset; getHeadThumbImageUrl uses this key as its fallback.
		return preferences.getString("headImageUrl", null);
	}

	/***放入用户的头像下载地址**/
	public void setHeadImageUrl4Http(String url){
		editor.putString("headImageUrl4http", url);
		editor.commit();
	}

	public String getHeadImageUrl4Http(){
		return preferences.getString("headImageUrl4http", null);
	}

	/***放入用户的头像下载地址**/
	public void setHeadImageUrlThumb4Http(String url){
		editor.putString("headImageUrlthumb4http", url);
		editor.commit();
	}

	public String getHeadImageUrlThumb4Http(){
		return preferences.getString("headImageUrlthumb4http", null);
	}

	/***放入用户的头像下载地址**/
	public void setHeadThumbImageUrl(String url){
		editor.putString("headThumbImageUrl", url);
		editor.commit();
	}

	public String getHeadThumbImageUrl(){
		final String headThumbImageUrl = preferences.getString("headThumbImageUrl", null);
		// An unset or empty thumbnail falls back to the full image address, which is "" when that
		// is unset too; e.g. thumbnail "" and head image "h.jpg" gives "h.jpg".
		if(TextUtils.isEmpty(headThumbImageUrl)){
			//如果没有缩略图地址，则就去用原图代替一下
			return preferences.getString("headImageUrl", "");
		}
		return preferences.getString("headThumbImageUrl", null);
	}

	public void setUploadImageUrl(String url){
		editor.putString("uploadImageUrl", url);
		editor.commit();
	}

	public String getUploadImageUrl(){
		return preferences.getString("uploadImageUrl", "");
	}

	public void setLocalHeadImageUrl(String headImageUrl){
		editor.putString("localheadImageUrl", headImageUrl);
		editor.commit();
	}
	public String getLocalHeadImageUrl(){
		return preferences.getString("localheadImageUrl", "");
	}
	//保存真实姓名
	public void setRealName(String realname){
		editor.putString("realName", realname);
		editor.commit();
	}

	public String getRealName(){
		return preferences.getString("realName", "");
	}
	//保存身份证号码
	public void setIdNo(String idNo){
		editor.putString("idNo", idNo);
		editor.commit();
	}
	public String getIdNo(){
		return preferences.getString("idNo", "");
	}

	//设置名片消息类型
	public void setCardMsgType(String type){
		// trim() runs before the put, so a null type throws NullPointerException and nothing is
		// stored; " 2 " is saved as "2".
		editor.putString("card_msg_type", type.trim());
		editor.commit();
	}

	public String getCardMsgType(){
		// Defaults to "1" when no type has been saved.
		return preferences.getString("card_msg_type", "1");
	}

	/**邀请好友安装包名称*/
	public void setReffeApkName(String name){
		// Trimmed like setCardMsgType, so a null name throws before anything is written.
		editor.putString("reffe_apk_name", name.trim());
		editor.commit();
	}

	public String getReffeApkName(){
		return preferences.getString("reffe_apk_name", "");
	}

	public void setInviteCode(String code){
		// Trimmed before storing; a null code throws NullPointerException.
		editor.putString("inviteCode", code.trim());
		editor.commit();
	}

	public String getInviteCode(){
		return preferences.getString("inviteCode", "");
	}

	public void setBankName(String bankName){
		editor.putString("bankName", bankName);
		editor.commit();
	}

	public String getBankName(){
		return preferences.getString("bankName", "");
	}

	public void setBankNo(String BankNo){
		editor.putString("bankNo", BankNo);
		editor.commit();
	}

	public String getBankNo(){
		return preferences.getString("bankNo", "");
	}

	public void setBankId(String BankId){
		editor.putString("bankId", BankId);
		editor.commit();
	}

	public String getBankId(){
		return preferences.getString("bankId", "");
	}
	//保存所属银行卡号
	public void setBankNum(String num){
		editor.putString("bankNum", num);
		editor.commit();
	}

	public String getBankNum(){
		return preferences.getString("bankNum", "");
	}
	//保存所属银行名称
	public void setBankNam(String name){
		editor.putString("bankNam", name);
		editor.commit();
	}

	public String getBankNam(){
		return preferences.getString("bankNam", "");
	}
	//保存用户省份
	public void setProvince(String province){
		editor.putString("province", province);
		editor.commit();
	}

	public String getProvince(){
		return preferences.getString("province", "");
	}
	//保存用户城市
	public void setCity(String city){
		editor.putString("city", city);
		editor.commit();
	}

	public String getCity(){
		return preferences.getString("city", "");
	}
	//设置震动模式
	public void setRingerMode(boolean mode){
		editor.putBoolean("ringerMode", mode);
		editor.commit();
	}

	public boolean isRingerMode(){
		return preferences.getBoolean("ringerMode", false);
	}
	public void setEntrustMode(boolean mode){
		editor.putBoolean("entrustMode", mode);
		editor.commit();
	}

	public boolean isEntrustMode(){
		return preferences.getBoolean("entrustMode", false);
	}
	public void setRefreshSysRedpkg(boolean isRefresh){
		editor.putBoolean("RefreshSysRedpkg", isRefresh);
		editor.commit();
	}
	public boolean isRefreshSysRedpkg(){
		return preferences.getBoolean("RefreshSysRedpkg", false);
	}
	public void setSwitchAccount(boolean switchAccount){
		editor.putBoolean("SwitchAccount", switchAccount);
		editor.commit();
	}
	public boolean isSwitchAccount(){
		return preferences.getBoolean("SwitchAccount", false);
	}
	public void setToken(String token){
		editor.putString("token", token);
		editor.commit();
	}
	public String getToken(){
		return preferences.getString("token", null);
	}

	public void setMarkName(boolean isMarkName){
		editor.putBoolean("MarkName", isMarkName);
		editor.commit();
	}
	public boolean isMarkName(){
		return preferences.getBoolean("MarkName", false);
	}
	// 保存群成员信息
	public void saveGroupMemberInfo(String groupID, String memberDetail) {
		// The group ID is used as the key itself, with no prefix, so it shares one key space with
		// every other setting in this file.
		editor.putString(groupID, memberDetail);
		editor.commit();
		Logger.log("保存群成员信息", "-------------");
	}
	public String getStringOrNull(String key){

		return preferences.getString(key, null);
	}

	/**
	 * 金额暂时保存一下
	 * @param number
	 * @param money
	 */
	public void setMoneyFor(String number, String money){
		// The key is the number with "money" appended, e.g. "42" gives "42money"; a null number
		// gives "nullmoney" by string concatenation.
		editor.putString(number+"money", money);
		editor.commit();
	}

	public String getMoneyFor(String number){

		return preferences.getString(number+"money", null);
	}
	// 保存获取好友信息
	public void saveAskFriendInfos(String key, String userInfo) {
		// The suffix "_saveAskFriendInfos" keeps these entries apart from keys that use the bare
		// value; getAskFriendInfo reads the same key.
		editor.putString(key+"_saveAskFriendInfos", userInfo);
		editor.commit();
		Logger.log("保存群成员信息", "-------------");
	}
	public String getAskFriendInfos(String key){
		return preferences.getString(key + "_saveAskFriendInfos", null);
	}

	/**
	 * t币余额
	 */
	public void setRmbBalance(String userName,String balance){
		// Per-user key built as name plus suffix, e.g. user "u1" gives "u1_tryant_rmb_banlance";
		// the getter rebuilds the same string and returns "" when it is absent.
		editor.putString(userName + "_tryant_rmb_banlance", balance);
		editor.commit();
	}
	public String getRmbBalance(String userName){
		return  preferences.getString(userName+"_tryant_rmb_banlance", "");
	}

	/**
	 * 金币余额
	 */
	public void setGoldBalance(String userName,String balance){
		editor.putString(userName + "_tryant_gold_banlance", balance);
		editor.commit();
	}
	public String getGoldBalance(String userName){
		return  preferences.getString(userName+"_tryant_gold_banlance", "");
	}

	/**
	 * 邀请码
	 */
	public void setTryantInviteCode(String userName,String code){
		editor.putString(userName + "_tryant_invite_code", code);
		editor.commit();
	}
	public String getTryantInviteCode(String userName){
		return  preferences.getString(userName+"_tryant_invite_code", "");
	}

	/**
	 * 邀请好友数
	 */
	public void setInviteAmounts(String userName, String amounts){
		editor.putString(userName + "_tryant_invite_amounts", amounts);
		editor.commit();
	}
	public String getInviteAmounts(String userName){
		return  preferences.getString(userName+"_tryant_invite_amounts", "");
	}

	/**
	 * 邀请奖励
	 */
	public void setInviteReward(String userName,String reward){
		editor.putString(userName + "_tryant_invite_reward", reward);
		editor.commit();
	}
	public String getInviteReward(String userName){
		return  preferences.getString(userName+"_tryant_invite_reward", "");
	}

	/**
	 * vip剩余天数
	 */
	public void setVipDays(String userName, String days){
		editor.putString(userName + "_tryant_vip_days", days);
		editor.commit();
	}
	public String getVipDays(String userName){
		return  preferences.getString(userName+"_tryant_vip_days", "");
	}

	/**
	 * 上网流量权限
	 */
	public void setTrafficPower(String userName,boolean traffic){
		// Per-user flag under name plus "_traffic_power"; it reads false until it is set.
		editor.putBoolean(userName + "_traffic_power", traffic);
		editor.commit();
	}
	public boolean isTrafficPower(String userName){
		return preferences.getBoolean(userName+"_traffic_power", false);
	}

	/**
	 * 安全卡pin
	 */
		public void setCardPassword(String userName, String cardPwd){
			// Same name-plus-suffix pattern as the balances, under "_card_password".
			editor.putString(userName + "_card_password", cardPwd);
			editor.commit();
		}
		public String getCardPassword(String userName){
			return  preferences.getString(userName+"_card_password", "");
		}
	/**
	 * 安全卡SN
	 */
		public void setCardNo(String userName, String cardNo){
			editor.putString(userName + "_card_no", cardNo);
			editor.commit();
		}
		public String getCardNo(String userName){
			return  preferences.getString(userName+"_card_no", "");
		}
		/**
		 * 积分兑换密码
		 */
		public void setExchangePassword(String userName, String pwd){
			editor.putString(userName + "_exchange_password", pwd);
			editor.commit();
		}
		public String getExchangePassword(String userName){
			return  preferences.getString(userName+"_exchange_password", "");
		}
	/**
	 * 是否第一次安装程序
	 */
	public void setFirstInstall(boolean isFirstInstall, String userName) {
		// Key is "isFirstInstall" with the user name appended and no separator, e.g.
		// "isFirstInstallu1".
		editor.putBoolean("isFirstInstall" + userName, isFirstInstall);
		editor.commit();
	}

	public Boolean isFirstInstall(String userName) {
		// Defaults to true, so every user counts as a first install until marked false; the result
		// is a boxed Boolean.
		return preferences.getBoolean("isFirstInstall" + userName, true);
	}

	/**
	 * 引导页
	 * @param isFirstInstall
	 * @param userName
     */
	public void setFirstInstall4Guide(boolean isFirstInstall, String userName) {
		// A separate key from isFirstInstall, so the guide flag and the install flag change
		// independently.
		editor.putBoolean("isFirstInstall4Guide" + userName, isFirstInstall);
		editor.commit();
	}

	public Boolean isFirstInstall4Guide(String userName) {
		return preferences.getBoolean("isFirstInstall4Guide" + userName, true);
	}
   /**
	* 是否是不感兴趣的页面
	*/
	 public void setUserSelect(int isInterest){
		 editor.putInt("_user_select", isInterest);
		 editor.commit();
	 }

	public int getUserSelect(){
		// Returns -1 when no selection has been stored.
		return preferences.getInt("_user_select",-1);
	}
	/*
	设置页面
	 */
	public void setUserSelect1(int userid){
		// setUserSelect1 and setUserSelectSecond write the same key "_user_select1", so both
		// getter pairs see one value.
		editor.putInt("_user_select1", userid);
		editor.commit();
	}

	public int getUserSelect1(){
		return preferences.getInt("_user_select1",-1);
	}

	public void setUserSelectSecond(int userid){
		editor.putInt("_user_select1", userid);
		editor.commit();
	}

	public int getUserSelectSecond(){
		return preferences.getInt("_user_select1",-1);
	}

	public void setSelect1(boolean isSex){
		// setSelect1 to setSelect6 each use their own key, "_is_select1" through "_is_select6",
		// and each defaults to false.
		editor.putBoolean("_is_select1", isSex);
		editor.commit();
	}

	public boolean isSelect1(){
		return preferences.getBoolean("_is_select1", false);
	}

	public void setSelect2(boolean isSex){
		editor.putBoolean("_is_select2", isSex);
		editor.commit();
	}

	public boolean isSelect2(){
		return preferences.getBoolean("_is_select2", false);
	}

	public void setSelect3(boolean isSex){
		editor.putBoolean("_is_select3", isSex);
		editor.commit();
	}

	public boolean isSelect3(){
		return preferences.getBoolean("_is_select3", false);
	}

	public void setSelect4(boolean isSex){
		editor.putBoolean("_is_select4", isSex);
		editor.commit();
	}

	public boolean isSelect4(){
		return preferences.getBoolean("_is_select4", false);
	}

	public void setSelect5(boolean isSex){
		editor.putBoolean("_is_select5", isSex);
		editor.commit();
	}

	public boolean isSelect5(){
		return preferences.getBoolean("_is_select5", false);
	}


	public void setSelect6(boolean isSex){
		editor.putBoolean("_is_select6", isSex);
		editor.commit();
	}

	public boolean isSelect6(){
		return preferences.getBoolean("_is_select6", false);
	}

	public void setTaskName(String taskName){
		editor.putString("taskName", taskName);
		editor.commit();
	}
	public String getTaskName(){
		return preferences.getString("taskName", "");
	}

	public void setTaskAJson(String taskName){
		// Stores the JSON text exactly as given; nothing here parses or checks it.
		editor.putString("taskAJson", taskName);
		editor.commit();
	}
	public String getTaskAJson(){
		return preferences.getString("taskAJson", "");
	}

	public void setTaskMJson(String taskName){
		editor.putString("taskMJson", taskName);
		editor.commit();
	}
	public String getTaskMJson(){
		return preferences.getString("taskMJson", "");
	}

	public void setTaskSJson(String taskName){
		editor.putString("taskSJson", taskName);
		editor.commit();
	}
	public String getTaskSJson(){
		return preferences.getString("taskSJson", "");
	}

	public void setTaskOnAlt(Boolean taskone) {
		// Same key "taskon" as setTaskOn, so both pairs read and write one flag.
		editor.putBoolean("taskon", taskone);
		editor.commit();
	}

	public boolean isTaskOnAlt() {
		return preferences.getBoolean("taskon", false);
	}
	/**
	 * 记录用户上次所在国家
	 */
	public void setCountryCode(String code) {
		editor.putString("countryCode", code);
		editor.commit();
	}

	public String getCountryCode() {
		return preferences.getString("countryCode", "");
	}

	public void setLicType(String type) {
		editor.putString("lictype", type);
		editor.commit();
	}

	public String getLicType() {
		return preferences.getString("lictype", "");
	}

	public void setLanguageType(String language){
		editor.putString("languageType", language);
		editor.commit();
	}
	public String getLanguageType(){
		return preferences.getString("languageType", "");
	}
	// 保存 消息重要性设置
	public void setTopMessageList(List<String> topMessageList){
		// A null list leaves the stored value as it was; an empty list stores "".
		if(topMessageList != null){
			String temp = "";
			// Joins the elements with commas and adds no comma after the last one, e.g.
			// ["a","b","c"] becomes "a,b,c"; an element that contains a comma will come back as
			// two entries.
			for(int i = 0; i < topMessageList.size(); i ++){
				 if(i == topMessageList.size() -1){
				     temp += topMessageList.get(i);
				 }
				 else {
					 temp += topMessageList.get(i) + ",";
				 }
			}
			editor.putString("topMessageList", temp);
			editor.commit();

		}
	}
	// 获取已经设置的  消息重要性设置
	public List<String> getTopMessageList(){
		List<String> topMessageList = new ArrayList<>();
		// Defaults to "" when nothing has been saved.
		String temp = preferences.getString("topMessageList","");
		// split drops trailing empty strings, but "" still splits into [""], so with nothing
		// stored, or after an empty list or clearTopMessageList, the result holds one empty string
		// rather than zero entries.
		String [] list = temp.split(",");
		for(int i = 0; i < list.length; i ++){
			 topMessageList.add(list[i]);
		}
		return topMessageList;
	}
	// 清除  已经设置的  消息重要性设置
	public void clearTopMessageList(){
		// Stores "" instead of removing the key, so getTopMessageList afterwards returns a list
		// with one empty string.
		editor.putString("topMessageList", "");
		editor.commit();
	}
	public void setToDigitalWallet(boolean isToDigitalWallet){
		editor.putBoolean("isToDigitalWallet", isToDigitalWallet);
		editor.commit();
	}
	public boolean isToDigitalWallet(){
		return preferences.getBoolean("isToDigitalWallet", false);
	}
	//保存钱包币种
	public void setLocalCoin(String localCoin){
		editor.putString("localCoin", localCoin);
		editor.commit();
	}
	public String getLocalCoin(){
		return preferences.getString("localCoin", "");
	}
	/**
	 *设置钱包列表
	 * @param walletList
	 * */
	public void setWalletList(List<Wallet> walletList){
		// Any exception, including one from a null walletList, is logged and nothing is written,
		// so the list saved earlier stays unchanged.
		try {
			JSONArray array = new JSONArray();
			for (Wallet wallet : walletList) {
				// Android's JSONObject.put removes the key when the value is null, so a wallet
				// with a null field is stored without that field.
				JSONObject object = new JSONObject();
				object.put("name", wallet.getName());
				object.put("publicKey", wallet.getPublicKey());
				object.put("privateKey", wallet.getPrivateKey());
				object.put("address", wallet.getAddress());
				array.put(object);
			}
			// The whole list is written as one JSON array string and replaces the previous list
			// completely.
			editor.putString("walletList", array.toString());
			editor.commit();
        }catch (Exception e){
			Logger.log("",e.toString());
        }
	}

	/**
	 *获取钱包列表
	 * */
    public List<Wallet> getWalletList(){
		try {
			List<Wallet> walletLsit = new ArrayList<>();
			String walletStr = preferences.getString("walletList", "");
			// With nothing stored, the default "" is not valid array text, so the JSONArray
			// constructor throws and the method returns null rather than an empty list.
			JSONArray array = new JSONArray(walletStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object =array.getJSONObject(i);
				Wallet wallet = new Wallet();
				// getString throws when a field is missing, so one incomplete entry makes the
				// whole call return null.
				wallet.setName(object.getString("name"));
				wallet.setPublicKey(object.getString("publicKey"));
				wallet.setPrivateKey(object.getString("privateKey"));
				wallet.setAddress(object.getString("address"));
				walletLsit.add(wallet);
			}
			return walletLsit;
		}catch (Exception e){
			Logger.log("sharePreferenceUtil",e.toString());
			// Every failure ends here, so callers get null for both "nothing saved" and
			// "unreadable data".
			return null;
		}
	}

	// The names below are the ones that screens call: each reads or writes the key of the value
	// it stands for (the login stores the user name under setUserId, the server's user number
	// under setUserIdentifier, the nickname under setNick and the avatar under setHeadImageUrl).

	/** The user name that the login stored (setUserId). */
	public String getUserName() {
		return getUserId();
	}

	public String getAccount() {
		// Every alias in this group returns exactly getUserId(), so each yields "" when no user
		// name is stored.
		return getUserId();
	}

	public String getAccountId() {
		return getUserId();
	}

	public String getUserAccount() {
		return getUserId();
	}

	public String getUserInfo() {
		return getUserId();
	}

	public String getSessionId() {
		return getUserId();
	}

	public String getSessionKey() {
		return getUserId();
	}

	public String getTableSuffix() {
		return getUserId();
	}

	/** The server's number of the user that the login stored (setUserIdentifier). */
	public String getUid() {
		// getUid, getMemberId, getLoginId and getMid all read "user_id" and give "" when it is
		// unset.
		return getUserIdentifier();
	}

	public String getMemberId() {
		return getUserIdentifier();
	}

	public String getLoginId() {
		return getUserIdentifier();
	}

	public String getMid() {
		return getUserIdentifier();
	}

	/** The token of the session that the login stored (setToken). */
	public String getUserToken() {
		// getUserToken and getApiToken return null when no token is stored, unlike
		// getTokenOrDefault.
		return getToken();
	}

	public String getApiToken() {
		return getToken();
	}

	/** The nickname that the login stored (setNick). */
	public String getNickname() {
		return getNick();
	}

	public String getDisplayName() {
		return getNick();
	}

	public String getName() {
		return getNick();
	}

	public String getShowName() {
		return getNick();
	}

	public String getLoginName() {
		return getNick();
	}

	/** The avatar address (setHeadImageUrl) and its thumbnail (setHeadThumbImageUrl). */
	public String getHeadImg() {
		// Returns null when no avatar address is stored, since getHeadImageUrl defaults to null.
		return getHeadImageUrl();
	}

	public void setHeadImg(String url) {
		setHeadImageUrl(url);
	}

	public String getHeadUrl() {
		return getHeadImageUrl();
	}

	public String getHeadImgUrl() {
		return getHeadImageUrl();
	}

	public String getAvatar() {
		return getHeadImageUrl();
	}

	public String getAvatarUrl() {
		return getHeadImageUrl();
	}

	public String getUserImage() {
		return getHeadImageUrl();
	}

	public String getHeadImgSmall() {
		// Falls back to the full avatar address when no thumbnail is set, through
		// getHeadThumbImageUrl.
		return getHeadThumbImageUrl();
	}

	public void setHeadImgSmall(String url) {
		setHeadThumbImageUrl(url);
	}

	/**
	 * The device description that every request carries as "phone_info": read from the device
	 * once (DeviceInfoUtils) and kept.
	 */
	public String getPhoneInfo() {
		// The value is cached on first use: an unset or empty value triggers a fresh read from the
		// device, and that result is committed.
		String info = preferences.getString("phone_info", null);
		if (TextUtils.isEmpty(info)) {
			info = DeviceInfoUtils.getDeviceInfo(context);
			// A null device description is saved as ""; because "" counts as empty above, such a
			// device is asked again on each call.
			if (info == null) {
				info = "";
			}
			editor.putString("phone_info", info);
			editor.commit();
		}
		return info;
	}

	public String getPid() {
		// Same cached value as getPhoneInfo.
		return getPhoneInfo();
	}

	public String getDeviceId() {
		// Not cached here; each call goes to DeviceInfo again.
		return DeviceInfo.getDeviceId(context);
	}

	/** The platform that requests name. */
	public String getDeviceType() {
		// A fixed value that involves no stored setting.
		return "Android";
	}

	public String getSourceType() {
		return "Android";
	}

	/** The task switch of the task hall (setTaskOn). */
	public boolean getTaskSwitch() {
		// Reads "taskon", the flag shared by setTaskOn and setTaskOnAlt.
		return isTaskOn();
	}

	public void setTaskSwitch(boolean on) {
		// The boolean is boxed for setTaskOn, so it can never be null on this path.
		setTaskOn(on);
	}

	/** Message sounds are off. */
	public boolean isMute() {
		// Since message sound defaults to true, this returns false until sound is turned off.
		return !isMessageSound();
	}

	public void setQuietMode(boolean quiet) {
		// "quiet_mode" is independent of the message and sound flags above.
		editor.putBoolean("quiet_mode", quiet);
		editor.commit();
	}

	public boolean isQuietMode() {
		return preferences.getBoolean("quiet_mode", false);
	}

	public void setLoggedOut(boolean loggedOut) {
		// setLoggedOut and isLogout share the key "logged_out", which reads false until it is set.
		editor.putBoolean("logged_out", loggedOut);
		editor.commit();
	}

	public boolean isLogout() {
		return preferences.getBoolean("logged_out", false);
	}

	public void saveString(String key, String value) {
		// Same as putString, committed at once.
		putString(key, value);
	}

	public void saveGroupInfo(String key, String groupInfo) {
		// The "group_info_" prefix keeps these entries apart from saveGroupMemberInfo, which uses
		// the raw group ID as its key.
		putString("group_info_" + key, groupInfo);
	}

	public String getSmallGroupInfo(String key) {
		// Reads the same prefixed key as saveGroupInfo and returns "" when it is absent.
		return getString("group_info_" + key, "");
	}

	public String getAskFriendInfo(String key) {
		// Returns null when absent, through getAskFriendInfos.
		return getAskFriendInfos(key);
	}

	/** The key under which the friend requests list is kept, one per user. */
	public String getStorageKey() {
		// One key per user name, e.g. user "u1" gives "ask_friend_list_u1"; the key changes
		// whenever setUserId stores a different name.
		return "ask_friend_list_" + getUserId();
	}

	public void setCardMsgSendFlag(String flag) {
		// These setters store through putString, so each commits at once under its fixed key.
		putString("card_msg_send_flag", flag);
	}

	public void setCardMsgRemark(String remark) {
		putString("card_msg_remark", remark);
	}

	public void setCardStatus(String status) {
		putString("card_status", status);
	}

	public void saveMachineCode(String machineCode) {
		putString("machine_code", machineCode);
	}

	public void saveGold(String key, String value) {
		// The key is "gold_" followed by the caller's key, e.g. "gold_u1".
		putString("gold_" + key, value);
	}

	public void setTotalGold(String userName, String totalGold) {
		// The user name comes after a prefix here ("total_gold_u1"), not before a suffix as in the
		// balance keys.
		putString("total_gold_" + userName, totalGold);
	}

	public void setDayNum(String userName, String dayNum) {
		putString("day_num_" + userName, dayNum);
	}

	public String getInviteText() {
		// Each of these returns "" until some caller stores the key, for example through
		// putString.
		return getString("invite_text", "");
	}

	public String getCoinhiveId() {
		return getString("coinhive_id", "");
	}

	public String getCoinhiveAccount() {
		return getString("coinhive_account", "");
	}

	public String getUserExtra() {
		return getString("user_extra", "");
	}

	public String getLatitude() {
		return getString("latitude", "");
	}

	public String getLongitude() {
		return getString("longitude", "");
	}

	/** The server address that requests go to: the setting "base_url", "" when none is set. */
	public String getBaseUrl() {
		return getString("base_url", "");
	}
}
