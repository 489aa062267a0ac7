/*
 * Fetches a user's mining summary from the server, retries after send errors, and reports the
 * parsed result to listeners on the main thread. send() runs a SendTask whose worker thread calls
 * buildRequest to sign and post the body. handleResponse then runs on the main thread. On a send
 * error it reposts resendRunnable through the shared handler one second later, up to a fixed
 * count. On success it reads gold, the two daily counts, energy and at most three mining records
 * from the reply. Clearing the handler after the final result also ends the retry chain.
 */
package com.syvevel.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.module.mining.model.MiningRecord;
import com.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineInfoTask {

    private String tag = "GetMineInfoAsync";
    private String userId;
    private String userInfo;
    /**
     * Supplied by the caller and used both as the phone_info field and inside the digest.
     */
    private String phoneInfo;
    private String cipherKey;
    /**
     * Drives retries: handleResponse posts resendRunnable to it after a send error. It is set to
     * null when a final result is reported, and after that no retry can be scheduled.
     */
    private Handler handler;
    /**
     * Incremented once per handled reply and never reset. It limits the retries: send errors at
     * counts 1 to 5 schedule another attempt, and the sixth reports failure, so an instance makes
     * at most six requests in a row.
     */
    public int attempts;
    private SendTask sendTask;
    private OnMineInfoListener successListener;
    private OnFailureListener failureListener;
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    public interface OnMineInfoListener {
        void onMineInfo(String gold, String todayCount, String energy, String takenCount, ArrayList<MiningRecord> list);
    }

    public interface OnFailureListener {
        void onFailure(String errorCode);

    }

    public MineInfoTask(String userId, String userInfo, String phoneInfo, String cipherKey) {
        this.userId = userId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.cipherKey = cipherKey;
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one. The retries also run on that thread.
        handler = new Handler();
    }

    public void setSuccessListener(OnMineInfoListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(OnFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Each attempt, including every retry, needs a new SendTask because an AsyncTask executes
     * once. Call this from the main thread.
     */
    public void send() {
        sendTask = new SendTask();
        sendTask.execute();
    }

    /**
     * Besides cancelling the running task, this removes a retry that is waiting on the handler, so
     * a cancel between attempts stops the chain. The handler itself is kept.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
    }

    /**
     * 重发消息task
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by handleResponse with a 1000 ms delay. It runs on the handler's thread and
            // calls send(), which starts the next attempt as a new SendTask.
            LogUtils.info("resend msg...");
            send();
        }
    };

    /**
     * Runs on the worker thread. Any exception, whether from building the JSON or from the post,
     * becomes SEND_MSG_ERROR, which starts the retry logic in handleResponse. Otherwise the reply
     * is returned as received.
     */
    private String buildRequest(String userId, String userInfo, String phoneInfo, String cipherKey) {
        String jsonString = "";
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("user_info", userInfo);
            jsonObject.put("phone_info", phoneInfo);
            jsonObject.put("md5_key", Md5Utils.md5(userInfo,
                    phoneInfo,
                    "SIGN_KEY_PLACEHOLDER"));

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("lorlario", jsonObject);
            jsonObject2.put("action", "get_mine_info");
            Logger.log(tag, "jsonString=" + jsonObject2.toString());
            Logger.log("get_mine_info", "jsonStr=" + jsonObject2.toString());
            jsonString = PostRequestUtils.postRelative(jsonObject2.toString(), cipherKey);
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "SEND_MSG_ERROR";
            Logger.log(tag, "get_mine_info Exception:" + e.getMessage());
        }
        return jsonString;

    }

    class SendTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return runRequest(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String runRequest(Void... voids) {
            return buildRequest(userId, userInfo, phoneInfo, cipherKey);
        }

        /**
         * The outcome of each reply is one of three: a send error is retried or finally reported
         * as "sendError", a get_mine_info reply with code "200" is parsed and passed to
         * onMineInfo, and anything else gives onFailure with the return string. The raw reply is
         * also written with Log.e.
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            Log.e(tag, " jsonString=" + jsonString);
            attempts++;
            String gold;
            String todayCount;
            String energy;
            String takenCount;
            ArrayList<MiningRecord> miningList = null;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // Example trace: the first failed reply makes attempts 1, so a retry is posted one
                // second later. This repeats until the sixth failed reply makes attempts 6, which
                // is more than 5 and reports "sendError".
                if (attempts > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    // With no failure listener set, the final send error is dropped, and the
                    // handler is left in place.
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The failureListener field still holds the listener strongly, so get() on
                        // the new SoftReference returns it.
                        SoftReference<OnFailureListener> failureListenerSoftReference = new SoftReference<>(failureListener);
                        failureListenerSoftReference.get().onFailure("sendError");

                    }
                } else {
                    // The retry is skipped when the handler was already set to null by an earlier
                    // result; nothing is reported then.
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1000);
                    }
                }

            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                Log.e(tag, "return=" + returnString);
                // The code is read from the nested "return" value. "200".equals(...) sends a
                // missing code to the else branch instead of throwing.
                if (action.equals("get_mine_info") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        // The try also wraps the onMineInfo call, so an exception thrown inside
                        // the listener is caught too and reported as onFailure with the return
                        // string. The handler is already null by then.
                        try {
                            String data = JsonHelper.getString2(returnString, "data");
                            gold = JsonHelper.getString2(data, "gold");
                            // The JSON keys differ from the variable names: today_mgc_amt feeds
                            // todayCount and today_mine_cnt feeds takenCount. They are passed in
                            // the order onMineInfo declares.
                            todayCount = JsonHelper.getString2(data, "today_mgc_amt");
                            energy = JsonHelper.getString2(data, "energy");
                            takenCount = JsonHelper.getString2(data, "today_mine_cnt");
                            // mine_list arrives as a string and is parsed into a JSONArray. When
                            // it is empty, miningList stays null, and null is what the listener
                            // receives.
                            String list = JsonHelper.getString2(data, "mine_list");
                            if (!TextUtils.isEmpty(list)) {
                                miningList = new ArrayList<>();
                                JSONArray data1 = new JSONArray(list);
                                // Only the first three entries are kept. With five entries the
                                // first loop builds three records; with two, the second loop
                                // builds both.
                                if (data1.length() > 3) {
                                    for (int i = 0; i < 3; i++) {
                                        JSONObject jsonObject = data1.getJSONObject(i);
                                        MiningRecord record = new MiningRecord();
                                        // Each entry's tel goes into record.address and gold_amt
                                        // into record.amount. A missing key makes getString throw,
                                        // and the catch below turns that into a failure.
                                        record.address = jsonObject.getString("tel");
                                        record.amount = jsonObject.getString("gold_amt");
                                        miningList.add(record);
                                    }
                                } else {
                                    for (int i = 0; i < data1.length(); i++) {
                                        JSONObject jsonObject = data1.getJSONObject(i);
                                        MiningRecord record = new MiningRecord();
                                        record.address = jsonObject.getString("tel");
                                        record.amount = jsonObject.getString("gold_amt");
                                        miningList.add(record);
                                    }
                                }
                            }

                            // The field keeps the listener reachable, so get() here does not
                            // return null.
                            SoftReference<OnMineInfoListener> successListenerSoftReference = new SoftReference<OnMineInfoListener>(successListener);
                            successListenerSoftReference.get().onMineInfo(gold, todayCount, energy, takenCount, miningList);
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                            if (failureListener != null) {
                                failureListener.onFailure(returnString);
                            }
                        }

                    }

                } else {
                    // This branch covers a wrong action or a non-200 code, and it is never
                    // retried. It reports only when a failure listener is set.
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<OnFailureListener> failureListenerSoftReference = new SoftReference<>(failureListener);
                        failureListenerSoftReference.get().onFailure(returnString);
                    }
                }

            }

        }
    }
}
