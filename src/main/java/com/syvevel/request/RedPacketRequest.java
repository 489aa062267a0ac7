/*
 * Requests a red packet for a device, sending its public IP along with the stored credentials, and
 * reports the "return" payload to optional listeners. startRequest checks connectivity and runs a
 * RedPacketTask. Its background step looks up the IP with fetchPublicIp and calls
 * pushService.getRedPacket; handleResult then chooses success, failure or a one-second delayed
 * retry through retryRunnable. A final success or failure callback clears and nulls handler, which
 * stops all later retries, and cancelRequest removes a queued retry. fetchPublicIp does blocking
 * network I/O, so it is only called from the background step.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketRequest {
    private String logTag = "GetRedPacketAsynckTask";
    /**
     * Starts at 0 by default, counts every handled result and is never reset.
     */
    private int retryCount;
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("resend msg...");
            startRequest();
            // When offline, startRequest only shows a toast, so this adds the "sendError" callback
            // for a retry that cannot run.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private RedPacketTask task;
    private String appKey;
    private String phone;
    private String channelId;
    private String deviceId;
    private String pushToken;
    private String sessionId;
    private SuccessListener successListener;
    private FailureListener failureListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String msg);
    }

    public RedPacketRequest(String appKey, String phone, String channelId, String deviceId, String pushToken) {
        this.appKey = appKey;
        this.phone = phone;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.pushToken = pushToken;
        // The Handler binds to the constructing thread's Looper, so construct this on the main
        // thread or another thread that has a Looper.
        handler = new Handler();

    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new RedPacketTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
        // After a final callback, handler is null and there is nothing to remove.
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    // Reads the device's public IP ("cip") from the JSON returned by the Sohu city lookup service.
    private String fetchPublicIp() {
        String chinaz = "http://pv.sohu.com/cityjson?ie=utf-8";

        StringBuilder inputLine = new StringBuilder();
        String read = "";
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(chinaz);
            // Each call opens its own connection, and the finally block disconnects it on every
            // path, including the early returns.
            urlConnection = (HttpURLConnection) url.openConnection();
            // Any status other than 200 sets read to "" and returns it.
            if (urlConnection.getResponseCode() == 200) {
                InputStream in = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
                while ((read = br.readLine()) != null) {
                    // Lines are rejoined with "\n" so the body can be searched as one string.
                    inputLine.append(read + "\n");
                }
                in.close();
                // Worked example: for a body x = {"cip":"v"}; start is the index of "{" and end is
                // the index of the first "}". The substring is then {"cip":"v"}, and the method
                // returns "v".
                int start = inputLine.indexOf("{");
                int end = inputLine.indexOf("}");
                // If there is no "{" at or before the first "}", the method returns "".
                if (start < 0 || end < start) {
                    return "";
                }
                String s = inputLine.substring(start, end + 1);
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // optString gives "" when "cip" is absent.
                        return object.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // read is null once the read loop has ended, so a JSON error returns null.
                        return read;
                    }
                }
                return read;
            }
            read = "";
        } catch (MalformedURLException e) {
            // On a malformed URL or I/O error, execution falls through to return read. That is ""
            // if nothing was read, otherwise the last line read.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return read;
    }

    class RedPacketTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            // Each fetchPublicIp call is a separate lookup, so the logged IP and the IP sent come
            // from two different requests.
            Logger.logMessage(logTag, "公网IP=" + fetchPublicIp());
            return pushService.getRedPacket(appKey, phone, fetchPublicIp(), channelId, deviceId, pushToken);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.w(logTag, "get_hongbao jsonString=" + result);
            // Example: on a fresh object, error replies move retryCount through 1 to 5, and each
            // posts a retry after 1000 ms. The sixth, at 6, reports "sendError".
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.logMessage(logTag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            // Removing every queued callback before nulling handler stops any
                            // pending retry, and later retries on this object check handler and
                            // are skipped.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        // The field still holds the listener strongly, so get() returns it.
                        SoftReference<FailureListener> reference = new SoftReference<>(failureListener);
                        reference.get().onFailure("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(retryRunnable, 1000);
                    }
                }
            } else {
                // code holds the top-level "action" field. Success needs "get_hongbao" together
                // with a nested "code" of "200".
                String code = JsonHelper.getString2(result, "action");
                String content = JsonHelper.getString2(result, "return");
                Logger.logMessage(logTag, "return=" + content);
                if (code.equals("get_hongbao")) {
                    String reCode = JsonHelper.getString2(content, "code");
                    if ("200".equals(reCode)) {
                        if (successListener != null) {
                            // handler is cleared only when the matching listener exists.
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }

                            SoftReference<SuccessListener> reference = new SoftReference<>(successListener);
                            reference.get().onSuccess(content);
                        }
                        return;
                    }
                }
                // Every other reply, including an empty one, fails with the "return" value as its
                // message.
                if (failureListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<FailureListener> reference = new SoftReference<>(failureListener);
                    reference.get().onFailure(content);
                }
            }
        }
    }
}
