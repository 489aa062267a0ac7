/*
 * Posts a new dynamic, with text, image lists and an optional nested payment object, in the
 * background and retries failed attempts. send checks connectivity and runs a DynamicPostTask. Its
 * background step serializes the fields through postDynamic, and its main-thread result step
 * either schedules a one-second resend through the shared handler, gives up, or calls the success
 * or error listener. cancel stops the task and clears pending resends. The handler, retryCount,
 * task and the fixed requestTime are shared by every attempt of one instance.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.model.MomentModel;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发表动态发送器
 */
public class DynamicSender {
    private static final String ERROR_MESSAGE = "Send Message Error!";
    private static final String TAG = "AddDynamictAsync";
    private static final String ACTION_NAME = "add_dynamic";

    private String userId;
    private String title;
    private String content;
    private ArrayList<String> smallImages;
    private ArrayList<String> images;
    private String blogUrl;
    private String type;
    private String remark;
    private MomentModel redPacket;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Created in the constructor, so it binds to that thread's Looper; the thread must have one,
     * and resends run there. It is nulled when a final result reaches a listener or cancel runs.
     */
    private Handler handler;

    /**
     * Set once in the constructor, so every retry of this instance sends the same req_time in the
     * nested object.
     */
    private String requestTime;
    /**
     * Incremented on every handled result and never reset in this class, so it counts all results
     * this instance has handled, not only those of one send.
     */
    private int retryCount;//重发的总次数

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private DynamicPostTask task;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface ErrorListener {
        void onError(String type);
    }

    public DynamicSender(String userId, String title, String content, ArrayList<String> smallImages,
                         ArrayList<String> images, String blogUrl, String type, String remark,
                         MomentModel redPacket, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.smallImages = smallImages;
        this.images = images;
        this.blogUrl = blogUrl;
        this.type = type;
        this.remark = remark;
        this.redPacket = redPacket;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        this.handler = new Handler();
        this.requestTime = String.valueOf(System.currentTimeMillis());
    }

    public void send() {
        // Resends also enter here, so a lost connection between attempts ends the loop with
        // onError("no_network").
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new DynamicPostTask();
            task.execute();
        } else if (errorListener != null) {
            SoftReference<ErrorListener> listenerRef = new SoftReference<>(errorListener);
            // Error codes here use underscores (no_network, send_error), unlike the camel-case
            // codes used by CommentSender and ReplySender.
            listenerRef.get().onError("no_network");
        }
    }

    public void cancel() {
        // A cancelled AsyncTask skips onPostExecute, so after the pending callbacks are removed no
        // further result handling or resend happens.
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            DynamicSender.this.send();
        }
    };

    class DynamicPostTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String request(Void... params) {
            return postDynamic(userId, title, content, smallImages, images, blogUrl, type, remark, redPacket,
                    userInfo, phoneInfo, url);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // A failed attempt is code -1 inside return, a hostname lookup failure, a MySQL
                // message, a reply without the text action, or the local ERROR_MESSAGE.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains(ERROR_MESSAGE);
                // Worked case: the first five failing results each schedule a resend, and the
                // sixth reports send_error. Because retryCount is not reset, any later failing
                // result on this instance reports send_error at once.
                if (retryCount > 5 && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> listenerRef = new SoftReference<>(errorListener);
                        listenerRef.get().onError("send_error");
                    }
                    return;
                } else if (code == -1) {
                    // Every failing case waits 1000 ms on the handler before resendRunnable calls
                    // send again.
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    //发送失败重发
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (result.contains(ERROR_MESSAGE)) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            // Reached for an empty result or for one that passed every resend check.
            String action = JsonHelper.getString(result, "action");//获得action
            String content = JsonHelper.getString(result, "return");//获得内容

            Logger.debug(TAG, "return=" + content);
            // Success needs the reply to echo ACTION_NAME and carry "200" as the code inside
            // return. Otherwise the return text goes to onError.
            if (action.equals(ACTION_NAME) &&
                    "200".equals(JsonHelper.getString(content, "code"))) { //成功
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> listenerRef = new SoftReference<>(successListener);
                    listenerRef.get().onSuccess(content);
                }
            } else { //错误
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> listenerRef = new SoftReference<>(errorListener);
                    listenerRef.get().onError(content);
                }
            }
        }
    }

    public String postDynamic(String userId, String title, String content, ArrayList<String> smallImages,
                              ArrayList<String> images, String blogUrl, String type, String remark,
                              MomentModel redPacket, String userInfo, String phoneInfo, String url) {
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("user_id", userId);
            jsonObject1.put("title", title);
            jsonObject1.put("content", content);

            JSONArray ja_small_img = new JSONArray();
            // A null list throws here. The catch turns that into ERROR_MESSAGE, which handleResult
            // then retries.
            for (String aSmallImg : smallImages) {
                ja_small_img.put(aSmallImg);
            }

            JSONArray ja_img = new JSONArray();
            for (String aImg : images) {
                ja_img.put(aImg);
            }

            jsonObject1.put("small_img_list", ja_small_img);
            jsonObject1.put("img_list", ja_img);
            jsonObject1.put("blog_url", blogUrl);
            jsonObject1.put("type", type);
            jsonObject1.put("remark", remark);

            String payPassHash = null;
            // 红包信息
            if (redPacket != null) {
                JSONObject hongbao_info = new JSONObject();
                hongbao_info.put("recv_id", redPacket.recipientId);
                hongbao_info.put("money", redPacket.totalMoney);
                // The hash, not the plain password, goes into pay_pass, and it is kept in
                // payPassHash so the log line can mask it.
                payPassHash = ProtocolUtil.md5(redPacket.payPassword);
                hongbao_info.put("pay_pass", payPassHash);
                hongbao_info.put("num", redPacket.redNum);
                hongbao_info.put("type", redPacket.type);
                hongbao_info.put("is_ad", redPacket.adMode);
                hongbao_info.put("ad_image", redPacket.adImages);
                hongbao_info.put("ad_url", redPacket.adUrl);
                hongbao_info.put("remark", redPacket.remark);
                hongbao_info.put("is_ip", redPacket.adsIp);
                hongbao_info.put("req_time", requestTime);
                jsonObject1.put("hongbao_info", hongbao_info);
            }

            jsonObject1.put("user_info", userInfo);
            jsonObject1.put("phone_info", phoneInfo);
            //md5校验(3项参数)
            String md5String = ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER");
            jsonObject1.put("md5_key", md5String);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("lorlario", jsonObject1);
            jsonObject2.put("action", ACTION_NAME);

            String logString = jsonObject2.toString();
            // Masking changes only the logged copy: every occurrence of the hash text becomes ***.
            // The request is built from jsonObject2.toString() again, so it still carries the
            // hash.
            if (!TextUtils.isEmpty(payPassHash)) {
                // 日志中隐藏支付密码
                logString = logString.replace(payPassHash, "***");
            }
            Logger.debug(TAG, ACTION_NAME + " String=" + logString);
            Logger.debug(TAG, ACTION_NAME + " url=" + url);

            return ProtocolUtil.requestAndDecode(jsonObject2.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, ACTION_NAME + " Exception:" + e.getMessage());
        }

        // Returned on any exception, so handleResult counts it as a failed attempt and retries.
        return ERROR_MESSAGE;
    }
}
