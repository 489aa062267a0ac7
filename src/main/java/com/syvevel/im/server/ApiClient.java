package com.syvevel.im.server;

import android.text.TextUtils;

import com.log.Logger;
import com.lorlario.im.EnCodeOrDecodeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.crypto.Md5Utils;
import app.http.ApiUrls;
import app.http.PostRequestUtils;

/**
 * 服务器接口: every call builds {"action": name, "lorlario": {params}} as the request builders do
 * and posts it through PostRequestUtils. The last "url" argument of a call is the path relative to
 * ApiUrls.MAIN_URL (a full "http..." address is posted as it is); calls without one post to their
 * group's path. A reply is the decrypted JSON text, or "SEND_MSG_ERROR" when the post failed.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final String MD5_SALT = "MD5_KEY_PLACEHOLDER";
    /** The coin network's service (unspent outputs, scripts, its key, raw transactions); setting coin.url. */
    private static final String COIN_URL = System.getProperty("coin.url", "http://coin.example/coin/");

    private final String httpMethod;
    private final String secretKey;
    private final String apiKey;

    public ApiClient(String httpMethod, String secretKey, String apiKey) {
        this.httpMethod = httpMethod;
        this.secretKey = secretKey;
        this.apiKey = apiKey;
    }

    private static JSONObject params(Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                if (value instanceof List) {
                    value = new JSONArray((List<?>) value);
                }
                params.put((String) keyValues[i], value == null ? "" : value);
            }
        } catch (Exception e) {
            Logger.log(TAG, "params Exception:" + e.getMessage());
        }
        return params;
    }

    private static String request(String action, String salt, JSONObject params) throws Exception {
        if (params.has("user_info") && params.has("phone_info")) {
            params.put("md5_key", Md5Utils.md5(params.getString("user_info"), params.getString("phone_info"), salt));
        }
        JSONObject json = new JSONObject();
        json.put("lorlario", params);
        json.put("action", action);
        Logger.log(TAG, action + " request");
        return json.toString();
    }

    private static String post(String action, String url, String salt, JSONObject params) {
        try {
            String json = request(action, salt, params);
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                return PostRequestUtils.postWithPrefix(json, url, "");
            }
            return PostRequestUtils.postRelative(json, url == null ? "" : url);
        } catch (Exception e) {
            Logger.log(TAG, action + " Exception:" + e.getMessage());
            return PostRequestUtils.ERROR_MESSAGE;
        }
    }

    /**
     * The reply as it arrives (URL-encoded and encrypted): its callers decode it themselves.
     */
    private static String postRaw(String action, String url, JSONObject params) {
        try {
            String body = URLEncoder.encode(EnCodeOrDecodeUtils.enCode(request(action, MD5_SALT, params)), "utf-8")
                    .replace("*", "%2A");
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                return PostRequestUtils.postRaw(body, url, "");
            }
            return PostRequestUtils.postRaw(body, url, ApiUrls.MAIN_URL);
        } catch (Exception e) {
            Logger.log(TAG, action + " Exception:" + e.getMessage());
            return PostRequestUtils.ERROR_MESSAGE;
        }
    }

    public String acceptGroupMember(String groupId, String userId) {
        return post("accept_group_member", "api/group.php", MD5_SALT, params("group_id", groupId, "user_id", userId));
    }

    public String actLogin(String account, String password, String deviceId) {
        return post("act_login", "api/user.php", MD5_SALT, params("account", account, "password", password, "device_id", deviceId));
    }

    public String addBankInfo(String bankName, String bankAccount, String accountName, String branchName, String province, String city, String phone, String idCard, String userInfo, String phoneInfo, String url) {
        return post("add_bank_info", url, MD5_SALT, params("bank_name", bankName, "bank_account", bankAccount, "account_name", accountName, "branch_name", branchName, "province", province, "city", city, "phone", phone, "id_card", idCard, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addCardWifiInfo(String cardId, String ssid, String password, String securityType, String appKey, String deviceId, String userInfo, String phoneInfo, String url) {
        return post("add_card_wifi_info", url, MD5_SALT, params("card_id", cardId, "ssid", ssid, "password", password, "security_type", securityType, "app_key", appKey, "device_id", deviceId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addCollection(String userId, String type, String collectionUid, String title, String content, String image, String blogUrl, String remark, String userInfo, String phoneInfo, String url) {
        return post("add_collection", url, MD5_SALT, params("user_id", userId, "type", type, "collection_uid", collectionUid, "title", title, "content", content, "image", image, "blog_url", blogUrl, "remark", remark, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addDynamic(String userId, String title, String content, ArrayList<String> smallImgList, ArrayList<String> imgList, String blogUrl, String hongbaoId, String type, String remark, String userInfo, String phoneInfo, String url) {
        return post("add_dynamic", url, MD5_SALT, params("user_id", userId, "title", title, "content", content, "small_img_list", smallImgList, "img_list", imgList, "blog_url", blogUrl, "hongbao_id", hongbaoId, "type", type, "remark", remark, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addDynamicComment(String userId, String dynamicId, String type, String loveType, String content, String userInfo, String phoneInfo, String url) {
        return post("add_dynamic_comment", url, MD5_SALT, params("user_id", userId, "dynamic_id", dynamicId, "type", type, "love_type", loveType, "content", content, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addFriend(String token, String friendId, String userInfo, String phoneInfo, String url) {
        return post("add_friend", url, MD5_SALT, params("token", token, "friend_id", friendId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addLink(String token, String title, String link, String image, String content, String userInfo, String phoneInfo, String url) {
        return post("add_link", url, MD5_SALT, params("token", token, "title", title, "link", link, "image", image, "content", content, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addLog(String token, String userId, String fileUrl, String userInfo, String phoneInfo, String url) {
        return post("add_log", url, MD5_SALT, params("token", token, "user_id", userId, "file_url", fileUrl, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addMyTask(String token, String taskId, String userInfo, String phoneInfo, String url) {
        return post("add_my_task", url, MD5_SALT, params("token", token, "task_id", taskId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addRefCode(String userId, String refCode, String phone, String userInfo, String phoneInfo, String url) {
        return post("add_ref_code", url, MD5_SALT, params("user_id", userId, "ref_code", refCode, "phone", phone, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addRefCode2(String userId, String refCode, String superCode, String userInfo, String phoneInfo, String url) {
        return post("add_ref_code", url, MD5_SALT, params("user_id", userId, "ref_code", refCode, "super_code", superCode, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String addUserEmoji(String token, String image, String userInfo, String phoneInfo, String url) {
        return post("add_user_emoji", url, MD5_SALT, params("token", token, "image", image, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String agreeEntrust(String token, String entrustId, String userInfo, String phoneInfo, String url) {
        return post("agree_entrust", url, MD5_SALT, params("token", token, "entrust_id", entrustId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String alipayGetCash(String userName, String outMoney, String sysType, String type, String userInfo, String phoneInfo, String url) {
        return post("unionpay_get_cash", url, MD5_SALT, params("user_name", userName, "out_money", outMoney, "sys_type", sysType, "type", type, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String alipayGetCash(String userId, String userName, String outMoney, String verifyCode, String sysType, String type, String userInfo, String phoneInfo, String url) {
        return post("alipay_get_cash", url, MD5_SALT, params("user_id", userId, "user_name", userName, "out_money", outMoney, "verify_code", verifyCode, "sys_type", sysType, "type", type, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String askAddCard(String token, String cardId, String message, String userInfo, String phoneInfo, String url) {
        return post("ask_add_card", url, MD5_SALT, params("token", token, "card_id", cardId, "message", message, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String askEntrust(String token, String entrustUserId, String message, String userInfo, String phoneInfo, String url) {
        return post("ask_entrust", url, MD5_SALT, params("token", token, "entrust_user_id", entrustUserId, "message", message, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String assureOrderAction(String orderId, String userId, String amount, String userInfo, String url) {
        return post("order_action", url, MD5_SALT, params("order_id", orderId, "user_id", userId, "amount", amount, "user_info", userInfo));
    }

    public String assureTrade(String sellerId, String buyerId, String productId, String amount, String orderTitle, String orderDesc, String userInfo, String phoneInfo, String url) {
        return post("assure_trade", url, MD5_SALT, params("seller_id", sellerId, "buyer_id", buyerId, "product_id", productId, "amount", amount, "order_title", orderTitle, "order_desc", orderDesc, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String bindCard(String token, String cardNo, String cardPassword, String userInfo, String phoneInfo, String url) {
        return post("bind_card", url, MD5_SALT, params("token", token, "card_no", cardNo, "card_password", cardPassword, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String buyOil(String token, String cardNo, String userInfo, String phoneInfo, String url) {
        return post("buy_oil", url, MD5_SALT, params("token", token, "card_no", cardNo, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String buyYjb(String userId, String token, String buyCount, String price, String rate, String userInfo, String phoneInfo, String url) {
        return post("buy", url, MD5_SALT, params("user_id", userId, "token", token, "buy_count", buyCount, "price", price, "rate", rate, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String cancelBlack(String token, String friendId, String userInfo, String phoneInfo, String url) {
        return post("pull_black", url, MD5_SALT, params("token", token, "friend_id", friendId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String cancelLove(String userId, String dynamicId, String userInfo, String phoneInfo, String url) {
        return post("cancel_love", url, MD5_SALT, params("user_id", userId, "dynamic_id", dynamicId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String changeCoinbagStatus(String userId, String status) {
        return post("chage_coinbag_status", "api/coin.php", MD5_SALT, params("user_id", userId, "status", status));
    }

    public String checkFriend(String token, String friendId, String userInfo, String phoneInfo, String url) {
        return post("check_friend", url, MD5_SALT, params("token", token, "friend_id", friendId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String checkPayPassword(String userId, String payPass, String userInfo, String phoneInfo, String url) {
        return post("check_pay_password", url, MD5_SALT, params("user_id", userId, "pay_pass", payPass, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String checkSign(String token, String signId, String content, String userInfo, String phoneInfo, String url) {
        return post("check_sign", url, MD5_SALT, params("token", token, "sign_id", signId, "content", content, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String checkUserSign(String token, String userInfo, String phoneInfo, String md5Salt, String url) {
        return post("check_user_sign", url, md5Salt, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String checkVerifyCode(String userZone, String userTel, String verifyCode, String userInfo, String phoneInfo, String url) {
        return post("check_verify_code", url, MD5_SALT, params("user_zone", userZone, "user_tel", userTel, "verify_code", verifyCode, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String createGroup(String token, ArrayList<String> memberIds, String userInfo, String phoneInfo, String url) {
        return post("create_group", url, MD5_SALT, params("token", token, "member_ids", memberIds, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String delBankInfo(String token, String bankId, String userInfo, String phoneInfo, String url) {
        return post("del_bank_info", url, MD5_SALT, params("token", token, "bank_id", bankId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String delCollection(String collectionId, String userInfo, String phoneInfo, String url) {
        return post("del_collection", url, MD5_SALT, params("collection_id", collectionId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String delDynamic(String userId, String dynamicId, String userInfo, String phoneInfo, String url) {
        return post("del_dynamic", url, MD5_SALT, params("user_id", userId, "dynamic_id", dynamicId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String delMyTask(String taskId, String userInfo, String phoneInfo, String url) {
        return post("del_my_task", url, MD5_SALT, params("task_id", taskId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String delRefCode(String token, String refCode, String userInfo, String phoneInfo, String url) {
        return post("del_ref_code", url, MD5_SALT, params("token", token, "ref_code", refCode, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String delUserEmoji(ArrayList<String> images, String token, String userInfo, String phoneInfo, String url) {
        return post("del_user_emoji", url, MD5_SALT, params("images", images, "token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String deleteFriend(String token, String friendId, String userInfo, String phoneInfo, String url) {
        return post("del_friend", url, MD5_SALT, params("token", token, "friend_id", friendId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String deleteGroupMembers(String token, String groupId, ArrayList<String> memberIds, String userInfo, String phoneInfo, String url) {
        return post("del_group_member", url, MD5_SALT, params("token", token, "group_id", groupId, "member_ids", memberIds, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String deletePairName(String userId, String pairName, String token, String md5Salt, String deviceId) {
        return post("del_pairname", "api/user.php", md5Salt, params("user_id", userId, "pair_name", pairName, "token", token, "device_id", deviceId));
    }

    public String deleteSign(String signId, String userInfo, String phoneInfo, String url) {
        return post("del_sign", url, MD5_SALT, params("sign_id", signId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String dissolveGroup(String token, String groupId, String userInfo, String phoneInfo, String url) {
        return post("dissolve_group", url, MD5_SALT, params("token", token, "group_id", groupId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String exitGroup(String token, String groupId, String userInfo, String phoneInfo, String url) {
        return post("exit_group", url, MD5_SALT, params("token", token, "group_id", groupId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String extractUrl(String link, String latitude, String longitude, String url) {
        return post("extract_url", url, MD5_SALT, params("link", link, "latitude", latitude, "longitude", longitude));
    }

    public String getAccountHistory(String userId, String type, String page, String pageSize, String userInfo, String phoneInfo, String url) {
        return post("get_account_history", url, MD5_SALT, params("user_id", userId, "type", type, "page", page, "page_size", pageSize, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getAcctInfo(String userId, String token, String phoneInfo, String url) {
        return post("get_acct_info", url, MD5_SALT, params("user_id", userId, "token", token, "phone_info", phoneInfo));
    }

    public String getAlipayInfo(String token, String userInfo, String phoneInfo, String url) {
        return post("get_alipay_info", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getAlipayUrl(String userId, String inMoney, String sysType, String userInfo, String phoneInfo, String url) {
        return post("get_alipay_url", url, MD5_SALT, params("user_id", userId, "in_money", inMoney, "sys_type", sysType, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getAllDynamicList(String userId, String currPage, String size, String userInfo, String phoneInfo, String url) {
        return post("get_all_dynamic_list", url, MD5_SALT, params("user_id", userId, "curr_page", currPage, "size", size, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getAllTask(String userId, String helpId, String num, String userInfo, String phoneInfo, String url) {
        return post("get_all_task", url, MD5_SALT, params("user_id", userId, "help_id", helpId, "num", num, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getApkVersion(String accessKey, String apkName, String url) {
        return postRaw("get_apk_version", url, params("access_key", accessKey, "apk_name", apkName));
    }

    public String getAreaList2(String cityId, String userInfo, String md5Salt, String url) {
        return post("get_area_list", url, md5Salt, params("city_id", cityId, "user_info", userInfo));
    }

    public String getAskAddFriendList(String token, String userInfo, String phoneInfo, String url) {
        return post("get_ask_add_friend_list", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getAuthInfo(String token, String userInfo, String phoneInfo, String url) {
        return post("get_auth_info", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getBankInfo(String token, String userInfo, String phoneInfo, String url) {
        return post("get_bank_info", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getBankList(String userInfo, String phoneInfo, String url) {
        return post("get_bank_list", url, MD5_SALT, params("user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getBlackList(String userId, String userInfo, String phoneInfo, String url) {
        return post("pull_black", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getBuyList(String userId, String userInfo, String phoneInfo, String url) {
        return post("get_buy_list", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getCardIdByCardNo(String cardNo, String userInfo, String phoneInfo, String url) {
        return post("get_card_id_by_card_no", url, MD5_SALT, params("card_no", cardNo, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getCardOnOff(String token, String userInfo, String phoneInfo, String url) {
        return post("get_card_onoff", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getCityList(String provinceId, String userInfo, String phoneInfo, String url) {
        return post("get_city_list", url, MD5_SALT, params("province_id", provinceId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getCityList2(String provinceId, String userInfo, String phoneInfo, String url) {
        return post("get_city_list", url, MD5_SALT, params("province_id", provinceId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getCoinAddress(String userId, String accessToken) {
        return post("get_coin_address", "api/coin.php", MD5_SALT, params("user_id", userId, "access_token", accessToken));
    }

    public String getCoinAddressByType(int coinType, String userId) {
        return post("get_coin_address", "api/coin.php", MD5_SALT, params("coin_type", coinType, "user_id", userId));
    }

    public String getCoinList(String userId) {
        return post("get_coin_list", "api/coin.php", MD5_SALT, params("user_id", userId));
    }

    public String getCollection(String token, String collectionId, String userInfo, String phoneInfo, String url) {
        return post("get_collection", url, MD5_SALT, params("token", token, "collection_id", collectionId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getCollectionList(String token, String page, String pageSize, String userInfo, String phoneInfo, String url) {
        return post("get_collection_list", url, MD5_SALT, params("token", token, "page", page, "page_size", pageSize, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getConnectsList(ArrayList<String> phoneList, String token, String userInfo, String phoneInfo, String url) {
        return post("get_connects_list", url, MD5_SALT, params("phone_list", phoneList, "token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getDynamic(String token, String dynamicId, String userInfo, String phoneInfo, String url) {
        return post("get_dynamic", url, MD5_SALT, params("token", token, "dynamic_id", dynamicId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getDynamicList(String userId, String currPage, String size, String userInfo, String phoneInfo, String url) {
        return post("get_dynamic_list", url, MD5_SALT, params("user_id", userId, "curr_page", currPage, "size", size, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getDynamicLoveList(String token, String dynamicId, String page, String pageSize, String userInfo, String phoneInfo, String url) {
        return post("get_dynamic_love_list", url, MD5_SALT, params("token", token, "dynamic_id", dynamicId, "page", page, "page_size", pageSize, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getEmojiList(String token, String page, String userInfo, String phoneInfo, String url) {
        return post("get_emoji_list", url, MD5_SALT, params("token", token, "page", page, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getEmojiUrl(String emojiId, String userInfo, String phoneInfo, String url) {
        return post("get_emoji_url", url, MD5_SALT, params("emoji_id", emojiId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getEntrust(String token, String userInfo, String phoneInfo, String url) {
        return post("get_entrust", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getFeeInfo(String userInfo, String phoneInfo, String url) {
        return post("get_fee_info", url, MD5_SALT, params("user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getGroupList(String userId, String userInfo, String phoneInfo, String url) {
        return post("get_group_list", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getGroupMemberList(String groupId, String userId, String userInfo, String phoneInfo, String url) {
        return post("get_group_member_list", url, MD5_SALT, params("group_id", groupId, "user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getHistoryMessage(String token, String friendId, String userInfo, String phoneInfo, String url) {
        return post("pull_black", url, MD5_SALT, params("token", token, "friend_id", friendId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getHotDynamicList(String userId, String currPage, String size, String userInfo, String phoneInfo, String url) {
        return post("get_hot_dynamic_list", url, MD5_SALT, params("user_id", userId, "curr_page", currPage, "size", size, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getLostCardMessage(String userId, String recvId, String userInfo, String phoneInfo, String url, String messageId) {
        return post("get_lost_card_message", url, MD5_SALT, params("user_id", userId, "recv_id", recvId, "user_info", userInfo, "phone_info", phoneInfo, "message_id", messageId));
    }

    public String getLostMessage(String userId, String recvId, String type, String userInfo, String phoneInfo, String url, String messageId) {
        return post("get_lost_message", url, MD5_SALT, params("user_id", userId, "recv_id", recvId, "type", type, "user_info", userInfo, "phone_info", phoneInfo, "message_id", messageId));
    }

    public String getMgcHistory(String userId, String userInfo, String phoneInfo, String year, String month, String day, String url) {
        return post("get_mgc_history", url, MD5_SALT, params("user_id", userId, "year", year, "month", month, "day", day, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getMyTaskList(String type, String page, String pageSize, String userInfo, String phoneInfo, String url) {
        return post("get_my_task_list", url, MD5_SALT, params("type", type, "page", page, "page_size", pageSize, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getMyWallet(String userId) {
        return post("my_wallet", "api/wallet.php", MD5_SALT, params("user_id", userId));
    }

    public String getNewPrice(String userId, String userInfo, String phoneInfo, String url) {
        return post("get_new_price", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getProList(String userInfo, String phoneInfo, String md5Salt, String url) {
        return post("get_pro_list", url, md5Salt, params("user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getProfitInfo(String token, String userInfo, String phoneInfo, String url) {
        return post("get_profit_info", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getProvinceList(String userInfo, String phoneInfo, String url) {
        return post("get_province_list", url, MD5_SALT, params("user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getProvinceList2(String userInfo, String phoneInfo, String url) {
        return post("get_province_list", url, MD5_SALT, params("user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getPubkey() {
        return post("get_pubkey", COIN_URL, MD5_SALT, params());
    }

    public String getPublishLinks(String linkId, String userInfo, String phoneInfo, String url) {
        return post("get_link", url, MD5_SALT, params("link_id", linkId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getPublishLinksList(String token, String userInfo, String phoneInfo, String url) {
        return post("get_all_link", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getPush(String token, String userInfo, String phoneInfo, String url) {
        return post("get_push", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getPushSigned(String token, String pushId, String page, String userInfo, String phoneInfo, String url) {
        return post("get_push", url, MD5_SALT, params("token", token, "push_id", pushId, "page", page, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getPushStatusSigned(String token, String pushId, String status, String userInfo, String phoneInfo, String md5Salt, String url) {
        return post("get_push_status", url, md5Salt, params("token", token, "push_id", pushId, "status", status, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getRates() {
        return post("get_rates", "api/money.php", MD5_SALT, params());
    }

    public String getRedPacket(String hongbaoId, String token, String ip, String userInfo, String phoneInfo, String url) {
        return post("get_hongbao", url, MD5_SALT, params("token", token, "hongbao_id", hongbaoId, "ip", ip, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getRedPacketInfo(String hongbaoId, String userId, String userInfo, String phoneInfo, String url) {
        return post("get_hongbao_info", url, MD5_SALT, params("hongbao_id", hongbaoId, "user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getRefCode(String token, String userId, String userInfo, String phoneInfo, String url) {
        return post("get_ref_code", url, MD5_SALT, params("token", token, "user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getRegionList(String parentId, String userInfo, String phoneInfo, String url) {
        return post("get_region_list", url, MD5_SALT, params("parent_id", parentId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getResetPass(String userTel, String userZone, String content) {
        return post("get_reset_pass", "api/verify_code.php", MD5_SALT, params("user_tel", userTel, "user_zone", userZone, "content", content));
    }

    public String getResetPassVerify(String userTel, String userZone) {
        return post("get_reset_pass_verify", "api/verify_code.php", MD5_SALT, params("user_tel", userTel, "user_zone", userZone));
    }

    public String getSaleList(String userId, String userInfo, String phoneInfo, String url) {
        return post("get_sale_list", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getScoreList(String token, String type, String page, String pageSize, String userInfo, String md5Salt, String url) {
        return post("get_score_list", url, md5Salt, params("token", token, "type", type, "page", page, "page_size", pageSize, "user_info", userInfo));
    }

    public String getScriptPubKey(String txId) {
        return post("get_script_pub_key", COIN_URL, MD5_SALT, params("tx_id", txId));
    }

    public String getSearchContent(String keyword, String userInfo, String phoneInfo, String url) {
        return post("get_search_content", url, MD5_SALT, params("keyword", keyword, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getSignList(String token, String userInfo, String phoneInfo, String url) {
        return post("get_sign_list", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getSmallGroupMemberList(String groupId, String token, String userInfo, String phoneInfo, String url) {
        return post("get_small_group_member_list", url, MD5_SALT, params("token", token, "group_id", groupId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getToken2(String userId, String deviceId) {
        return post("get_token", "api/trade.php", MD5_SALT, params("user_id", userId, "device_id", deviceId));
    }

    public String getTradeList(String userId, String userInfo, String phoneInfo, String url) {
        return post("get_trade_list", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getTuhaoTraffUrl(String userInfo, String token, String phoneInfo, String url) {
        return post("get_tuhao_traff_url", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getTx(String txId) {
        return post("get_tx", "api/coin.php", MD5_SALT, params("tx_id", txId));
    }

    public String getUnionpayUrl(String token, String amount, String type, String userInfo, String phoneInfo, String url) {
        return post("get_unionpay_url", url, MD5_SALT, params("token", token, "amount", amount, "type", type, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getUnspentOutputs(String address) {
        return post("get_unspent_outputs", COIN_URL, MD5_SALT, params("address", address));
    }

    public String getUserData(String userAccount, String userId, String type, String userInfo, String phoneInfo, String url) {
        return post("get_user_data", url, MD5_SALT, params("user_account", userAccount, "user_id", userId, "type", type, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getUserData2(String userAccount, String token, String type, String userInfo, String phoneInfo, String url) {
        return post("get_user_data", url, MD5_SALT, params("user_account", userAccount, "token", token, "type", type, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getUserDynamicList(String token, String friendId, String page, String userInfo, String phoneInfo, String url) {
        return post("get_user_dynamic_list", url, MD5_SALT, params("token", token, "friend_id", friendId, "page", page, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getUserEmoji(String token, String userInfo, String phoneInfo, String url) {
        return post("get_user_emoji", url, MD5_SALT, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getUserScore(String token, String userInfo, String phoneInfo, String md5Salt, String url) {
        return post("get_user_score", url, md5Salt, params("token", token, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getUsernameByPhone(String userTel, String userInfo, String phoneInfo, String url) {
        return post("get_username_by_phone", url, MD5_SALT, params("user_tel", userTel, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getVerifyCode(String userZone, String userTel, String type, String userInfo, String phoneInfo, String url) {
        return post("get_verify_code", url, MD5_SALT, params("user_zone", userZone, "user_tel", userTel, "type", type, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getVersion(String type, String userInfo, String phoneInfo, String md5Salt, String url) {
        return post("get_version", url, md5Salt, params("type", type, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String giveRedPacket(String userId, String toUserId, String amount, String num, String type, String isAd, String adUrl, String greeting, String adImage, String isIp, String userInfo, String phoneInfo, String url) {
        return post("add_hongbao", url, MD5_SALT, params("user_id", userId, "to_user_id", toUserId, "amount", amount, "num", num, "type", type, "is_ad", isAd, "ad_url", adUrl, "greeting", greeting, "ad_image", adImage, "is_ip", isIp, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String joinGroup(String userId, String groupId, String userInfo, String phoneInfo, String url) {
        return post("join_group", url, MD5_SALT, params("group_id", groupId, "user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String login(String type, String userZone, String userTel, String verifyCode, String url) {
        return post("login", url, MD5_SALT, params("type", type, "user_zone", userZone, "user_tel", userTel, "verify_code", verifyCode));
    }

    public String modifyGroupNickName2(String token, String groupId, String nickName, String userInfo, String phoneInfo, String url) {
        return post("modify_group_nick_name", url, MD5_SALT, params("token", token, "group_id", groupId, "nick_name", nickName, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String onoffEntrust(String token, String status, String userInfo, String phoneInfo, String url) {
        return post("onoff_entrust", url, MD5_SALT, params("token", token, "status", status, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String promoteVip(String token, String vipType, String months, String payPassword, String userInfo, String phoneInfo, String url) {
        return post("promote_vip", url, MD5_SALT, params("token", token, "vip_type", vipType, "months", months, "pay_password", payPassword, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String pullBlack(String token, String friendId, String userInfo, String phoneInfo, String url) {
        return post("pull_black", url, MD5_SALT, params("token", token, "friend_id", friendId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String refuseAskAddFriend(String token, String friendId, String message, String userInfo, String phoneInfo, String url) {
        return post("refuse_ask_add_friend", url, MD5_SALT, params("token", token, "friend_id", friendId, "message", message, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String refuseEntrust(String token, String entrustId, String userInfo, String phoneInfo, String url) {
        return post("refuse_entrust", url, MD5_SALT, params("token", token, "entrust_id", entrustId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String register(String userZone, String userName, String password, String email, String userTel, String refCode, String verifyCode, String userInfo, String phoneInfo, String url) {
        return post("register", url, MD5_SALT, params("user_zone", userZone, "user_name", userName, "password", password, "email", email, "user_tel", userTel, "ref_code", refCode, "verify_code", verifyCode, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String resetPayPassword(String userTel, String verifyCode, String payPassword, String userInfo, String phoneInfo, String url) {
        return post("reset_pay_password", url, MD5_SALT, params("user_tel", userTel, "verify_code", verifyCode, "pay_password", payPassword, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String saleYjb(String userId, String token, String price, String saleCount, String userInfo, String phoneInfo, String url) {
        return post("sale", url, MD5_SALT, params("user_id", userId, "token", token, "sale_count", saleCount, "price", price, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String searchFriend(String userName, String type) {
        return post("search_friend", "api/friend.php", MD5_SALT, params("user_name", userName, "type", type));
    }

    public String searchGroup(String keyword, String page, String userInfo, String phoneInfo, String url) {
        return post("search_group", url, MD5_SALT, params("keyword", keyword, "page", page, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String searchNewFriend(String userName, String type) {
        return post("search_new_friend", "api/friend.php", MD5_SALT, params("user_name", userName, "type", type));
    }

    public String sendGroupMessage(String groupId, String message, String userInfo, String url) {
        return post("send_group_message", url, MD5_SALT, params("group_id", groupId, "message", message, "user_info", userInfo));
    }

    public String sendRawTx(String rawTx) {
        return post("send_raw_tx", COIN_URL, MD5_SALT, params("raw_tx", rawTx));
    }

    public String sendSystemRedpacket(String token, String toUserId, String amount, String num, String greeting, String type, String payPassword, String groupId, String userInfo, String phoneInfo, String url) {
        return post("add_hongbao", url, MD5_SALT, params("token", token, "to_user_id", toUserId, "amount", amount, "num", num, "greeting", greeting, "type", type, "pay_password", payPassword, "group_id", groupId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String sendTx(String userId, String toUser, String coinType, String amount) {
        return post("send_tx", "api/coin.php", MD5_SALT, params("user_id", userId, "to_user", toUser, "coin_type", coinType, "amount", amount));
    }

    public String setAlipayInfo(String token, String account, String realName, String userInfo, String phoneInfo, String url) {
        return post("set_alipay_info", url, MD5_SALT, params("token", token, "account", account, "real_name", realName, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setAuthInfo(String token, String idNumber, String realName, String type, String frontImage, String backImage, String userInfo, String phoneInfo, String url) {
        return post("set_auth_info", url, MD5_SALT, params("token", token, "id_number", idNumber, "real_name", realName, "type", type, "front_image", frontImage, "back_image", backImage, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setCardAlipay(String token, String cardId, String account, String userInfo, String phoneInfo, String url) {
        return post("set_card_alipay", url, MD5_SALT, params("token", token, "card_id", cardId, "account", account, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setCardOnOff(String token, String cardId, String status, String userInfo, String phoneInfo, String url) {
        return post("onoff_card", url, MD5_SALT, params("token", token, "card_id", cardId, "status", status, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setMessageRead(String userId, String msgIds, String userInfo, String phoneInfo, String url) {
        return post("set_message_read", url, MD5_SALT, params("user_id", userId, "msg_ids", msgIds, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setSign(String token, String signId, String content, String userInfo, String url) {
        return post("set_sign", url, MD5_SALT, params("token", token, "sign_id", signId, "content", content, "user_info", userInfo));
    }

    public String setSignWithKey(String token, String signId, String content, String userInfo, String md5Salt, String url) {
        return post("set_sign", url, md5Salt, params("token", token, "sign_id", signId, "content", content, "user_info", userInfo));
    }

    public String setTaskProperty(String token, String type, String taskNum, String userInfo, String phoneInfo, String url) {
        return post("set_task_property", url, MD5_SALT, params("token", token, "type", type, "task_num", taskNum, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setTenpayInfo(String token, String account, String realName, String userInfo, String phoneInfo, String url) {
        return post("set_tenpay_info", url, MD5_SALT, params("token", token, "account", account, "real_name", realName, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setUserData(String token, String nickName, String age, String sex, String image, String smallImage, String summary, String address, String province, String city, String userInfo, String phoneInfo, String url) {
        return post("set_user_data", url, MD5_SALT, params("token", token, "nick_name", nickName, "age", age, "sex", sex, "image", image, "small_image", smallImage, "summary", summary, "address", address, "province", province, "city", city, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setUserInfo(String userId, String nickName, String birthday, String sex, String image, String signature, String region, String phone) {
        return post("set_user_data", "api/user.php", MD5_SALT, params("user_id", userId, "nick_name", nickName, "birthday", birthday, "sex", sex, "image", image, "signature", signature, "region", region, "phone", phone));
    }

    public String setUserInfo(String token, String nickName, String sex, String birthday, String signature, String address, String image, String userInfo, String phoneInfo, String url) {
        return post("set_user_data", url, MD5_SALT, params("token", token, "nick_name", nickName, "sex", sex, "birthday", birthday, "signature", signature, "address", address, "image", image, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setUserQq(String token, String qq, String qqPasswd, String userInfo, String phoneInfo, String url) {
        return post("set_user_qq", url, MD5_SALT, params("token", token, "qq", qq, "qq_passwd", qqPasswd, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setUserThirdInfo(String token, String qq, String qqPasswd, String wechat, String wechatPasswd, String weibo, String weiboPasswd, String userInfo, String phoneInfo, String url) {
        return post("set_user_third_info", url, MD5_SALT, params("token", token, "qq", qq, "qq_passwd", qqPasswd, "wechat", wechat, "wechat_passwd", wechatPasswd, "weibo", weibo, "weibo_passwd", weiboPasswd, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setUserWechat(String token, String wechat, String wechatPasswd, String userInfo, String phoneInfo, String url) {
        return post("set_user_wechat", url, MD5_SALT, params("token", token, "wechat", wechat, "wechat_passwd", wechatPasswd, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setUserWeibo(String token, String weibo, String weiboPasswd, String userInfo, String phoneInfo, String url) {
        return post("set_user_weibo", url, MD5_SALT, params("token", token, "weibo", weibo, "weibo_passwd", weiboPasswd, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String signIn(String userId, String token, String deviceToken, String md5Salt, String deviceId) {
        return post("sign_in", "api/sign.php", md5Salt, params("user_id", userId, "token", token, "device_token", deviceToken, "device_id", deviceId));
    }

    public String transferCoin(String fromUserId, String toUserId, String amount, String coinType, String payPassword, String note, String verifyCode, String remark) {
        return post("transfer_coin", "api/coin.php", MD5_SALT, params("from_user_id", fromUserId, "to_user_id", toUserId, "amount", amount, "coin_type", coinType, "pay_password", payPassword, "note", note, "verify_code", verifyCode, "remark", remark));
    }

    public String transferLog(String userId, String startDate, String endDate, String page, String pageSize, String type) {
        return post("transfer_log", "api/coin.php", MD5_SALT, params("user_id", userId, "start_date", startDate, "end_date", endDate, "page", page, "page_size", pageSize, "type", type));
    }

    public String transferOut(String userId, String amount, String address, String coinType, String payPassword) {
        return post("transfer_out", "api/coin.php", MD5_SALT, params("user_id", userId, "amount", amount, "address", address, "coin_type", coinType, "pay_password", payPassword));
    }

    public String validateId(String token, String idNumber, String realName, String userInfo, String phoneInfo, String url) {
        return post("validate_id", url, MD5_SALT, params("token", token, "id_number", idNumber, "real_name", realName, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setResetPass(String userZone, String userTel, String verifyCode, String password, String userInfo, String phoneInfo, String url) {
        return post("set_reset_pass", url, MD5_SALT, params("user_zone", userZone, "user_tel", userTel, "verify_code", verifyCode, "password", password, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String askAddFriend(String token, String friendId, String message, String userInfo, String phoneInfo, String url) {
        return post("ask_add_friend", url, MD5_SALT, params("token", token, "friend_id", friendId, "message", message, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getBindInfo(String userId, String userInfo, String phoneInfo, String url) {
        return post("get_bind_info", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getFriendList(String userId, String userInfo, String phoneInfo, String url) {
        return post("get_friend_list", url, MD5_SALT, params("user_id", userId, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String pullFriendToGroup(String token, String groupId, List<String> memberIds, String userInfo, String phoneInfo, String url) {
        return post("pull_friend_to_group", url, MD5_SALT, params("token", token, "group_id", groupId, "member_ids", memberIds, "user_info", userInfo, "phone_info", phoneInfo));
    }

    /** content, image and real_image go out encoded as MessageSender sends them, as the receivers decode them. */
    public String sendMultiMessage(String token, List<String> recvIds, String type, String content, String image, String realImage, String msgType, String title, String link, String userInfo, String phoneInfo, String url) {
        return post("send_multi_message", url, MD5_SALT, params("token", token, "recv_ids", recvIds, "type", type, "content", EnCodeOrDecodeUtils.enCode(content),
                "image", "2".equals(msgType) || "4".equals(msgType) || "101".equals(msgType) ? EnCodeOrDecodeUtils.enCode(image) : image,
                "real_image", "2".equals(msgType) || "3".equals(msgType) || "4".equals(msgType) ? EnCodeOrDecodeUtils.enCode(realImage) : realImage,
                "msg_type", msgType, "title", title, "link", link, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setAliAuthInfo(String userId, String account, String realName, String image, String userZone, String userTel, String verifyCode, String userInfo, String phoneInfo, String url) {
        return post("set_ali_auth_info", url, MD5_SALT, params("user_id", userId, "account", account, "real_name", realName, "image", image, "user_zone", userZone, "user_tel", userTel, "verify_code", verifyCode, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String modifyGroupName(String token, String groupId, String groupName, String userInfo, String phoneInfo, String url) {
        return post("modify_group_name", url, MD5_SALT, params("token", token, "group_id", groupId, "group_name", groupName, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String setFriendMark(String token, String friendId, String markName, String userInfo, String phoneInfo, String url) {
        return post("set_friend_mark", url, MD5_SALT, params("token", token, "friend_id", friendId, "mark_name", markName, "user_info", userInfo, "phone_info", phoneInfo));
    }

    public String getManualAdSurfUrl(String userId, String token, String rid, String mobile) {
        return post("get_manual_ad_surf_url", "api/traffic.php", MD5_SALT, params("user_id", userId, "token", token, "rid", rid, "mobile", mobile));
    }
}
