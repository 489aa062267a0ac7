/*
 * Loads one page of energy history in the background and hands it to a callback as a list of
 * HistoryRecord objects. startRequest starts a HistoryTask when the network is up, or shows a
 * toast otherwise. The task posts a get_energy_history body built by fetchHistory. onPostExecute
 * then runs on the main thread and either schedules a resend after one second or parses
 * data.history_list from the reply. retryCount and handler are shared by all attempts. A success
 * leaves handler set, and most branches call the error callback directly.
 */
package com.syvevel.energy;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.energytransfer.bean.HistoryRecord;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnergyHistoryRequest {
    private HistoryTask task;
    private HistoryCallback historyCallback;
    private HistoryErrorCallback errorCallback;
    private String TAG = "EnergyTransHistoryAsync";
    private static final String SEND_ERROR_MSG = "Send Message Error!";

    private Handler handler;
    /**
     * After restarting, it reports sendError if the network is gone. startRequest only shows a
     * toast in that case, so without this check the retries would stop with no callback.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorCallback != null) {
                errorCallback.onResult("sendError");
            }
        }
    };
    /**
     * Public and never reset; it counts every finished task, so the limit of five resends applies
     * over this object's whole life.
     */
    public int retryCount = 0;

    private String userId;
    private String currPage;
    private String size;
    private String userInfo;
    private String reservedField;
    private String url;

    public interface HistoryCallback {
        void onHistoryLoaded(ArrayList<HistoryRecord> records);
    }

    public interface HistoryErrorCallback {
        void onResult(String data);
    }

    public void setHistoryCallback(HistoryCallback callback) {
        this.historyCallback = callback;
    }
    public void setErrorCallback(HistoryErrorCallback callback) {
        this.errorCallback = callback;
    }

    public EnergyHistoryRequest(String userId, String currPage, String size,
                                String userInfo, String reservedField, String url) {
        super();
        this.userId = userId;
        this.currPage = currPage;
        this.size = size;
        this.userInfo = userInfo;
        this.reservedField = reservedField;
        this.url = url;
        // The Handler binds to the Looper of the constructing thread, so the object must be
        // created on a thread with a Looper; resends run on that thread.
        handler = new Handler();
    }

    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new HistoryTask();
            task.execute();
        } else {
            // No error callback fires here, so outside a resend the caller learns of the missing
            // network only from the toast.
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only resendRunnable is removed and handler stays set, so a later startRequest on this object
     * can still retry.
     */
    public void cancelRequest() {
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
        if (task != null) {
            task.cancel(true);
        }
    }

    class HistoryTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchHistory(userId, currPage, size, userInfo, reservedField, url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logger.debug(TAG, "get_energy_history jsonString=" + result);
            retryCount++;

            // Holds the last record built in the loop and is used only for the debug log below.
            HistoryRecord record = null;

            //加载异常重连，五次后提醒用户
            if (!TextUtils.isEmpty(result)
                    && (result.contains("SEND_MSG_ERROR") || result.equals(SEND_ERROR_MSG))) {
                // The first attempt sets the count to 1, so attempts one to five each schedule a
                // resend and a sixth failure, with count 6, reports sendError. Once handler has
                // been cleared, a failure below the limit schedules nothing.
                if (retryCount > 5) {
                    Logger.debug(TAG, "重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {

                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<HistoryErrorCallback> softError = new SoftReference<HistoryErrorCallback>(errorCallback);
                        softError.get().onResult("sendError");
                    }
                } else {    //重新请求，需延迟1s
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1000);
                    }
                }
            } else {

                String action = JsonHelper.getString2(result, "action");
                String strRet = JsonHelper.getString2(result, "return");
                Logger.debug(TAG, "return=" + strRet);
                Logger.debug(TAG, "action=" + action);
                Logger.debug(TAG, "strRet=" + strRet);

                // The message is read only for the log.
                String message = JsonHelper.getString2(strRet, "message");
                Logger.debug(TAG, "message=" + message);
                if ("get_energy_history".equals(action)) {
                    String code = JsonHelper.getString2(strRet, "code");
                    // For code 200 the records sit at return.data.history_list, which is parsed as
                    // a JSONArray; any parse or missing-key error lands in the catch below.
                    if ("200".equals(code)) {
                        record = null;
                        try {
                            String dataJson = JsonHelper.getString2(strRet, "data");
                            String historyListJson = JsonHelper.getString2(dataJson, "history_list");
                            JSONArray jsonArray = new JSONArray(historyListJson);
                            ArrayList<HistoryRecord> listData = new ArrayList<HistoryRecord>();
                            // getString throws if any of the six keys is missing, so one
                            // incomplete element discards the whole page. The amount is compared
                            // as text, so only exactly 0 is dropped; for example, 0.00 is kept.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                record = new HistoryRecord();
                                record.amount = jsonObj.getString("amount");
                                record.direction = jsonObj.getString("direction");
                                record.changeType = jsonObj.getString("change_type");
                                record.status = jsonObj.getString("status");
                                record.introduct = jsonObj.getString("introduct");
                                record.createTime = jsonObj.getString("create_time");
                                // records with a zero amount are skipped
                                if (!record.amount.equals("0")) {
                                    listData.add(record);
                                }
                            }
                            // The record here is the last element parsed, even one skipped for a
                            // zero amount, and it stays null when the array is empty.
                            if (record != null) {
                                Logger.debug(TAG, "amount=" + record.amount);
                                Logger.debug(TAG, "direction=" + record.direction);
                                Logger.debug(TAG, "type=" + record.changeType);
                                Logger.debug(TAG, "status=" + record.status);
                                Logger.debug(TAG, "introduct=" + record.introduct);
                                Logger.debug(TAG, "create_time=" + record.createTime);
                            }

                            // Without a history callback the parsed list is dropped and no
                            // callback fires. An empty list, for example a page whose records all
                            // have amount 0, goes to the error callback with the return string.
                            if (historyCallback != null) {
                                if (!listData.isEmpty() && listData.size() > 0) {
                                    historyCallback.onHistoryLoaded(listData);
                                } else if (errorCallback != null) {
                                    errorCallback.onResult(strRet);
                                }
                            }
                        } catch (Exception e) {
                            // Parsing errors are logged and reported with the return string, the
                            // same way as a non-200 code.
                            Logger.debug(TAG, e.toString());
                            if (errorCallback != null) {
                                errorCallback.onResult(strRet);
                            }
                        }
                    } else {
                        if (errorCallback != null) {
                            errorCallback.onResult(strRet);
                        }
                    }
                } else {
                    // A reply whose action is not get_energy_history also goes to the error
                    // callback.
                    if (errorCallback != null) {
                        errorCallback.onResult(strRet);
                    }
                }
            }
        }
    }

    public String fetchHistory(String userId, String currPage, String size, String userInfo, String reservedField, String url) {
        // Starts as the error text so that an exception below leaves it in place; onPostExecute's
        // exact match on it then triggers a resend.
        String jsonString = SEND_ERROR_MSG;
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            // curr_page and size are sent as the strings passed in, without conversion.
            data.put("curr_page", currPage);
            data.put("size", size);
            data.put("user_info", userInfo);
            data.put("phone_info", YjbApplication.getInstance().getSpUtil()
                    .getPhoneInfo());
            // md5_key is Md5Utils.md5 over the user info, the stored phone info and a fixed
            // string.
            String md5Str = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil()
                    .getPhoneInfo(), "YOUR_MD5_SALT");
            data.put("md5_key", md5Str);

            JSONObject root = new JSONObject();
            root.put("lorlario", data);
            root.put("action", "get_energy_history");

            Logger.debug(TAG, "get_energy_history String=" + root.toString());
            Logger.debug(TAG, "get_energy_history url=" + url);
            jsonString = PostRequestUtils.postRelative(root.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "get_energy_history Exception:" + e.getMessage());
        }
        return jsonString;
    }
}
