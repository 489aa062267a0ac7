/*
 * Uploads one file together with form fields through NetworkUtils.uploadFileWithFields on a
 * background AsyncTask, then URL-decodes the reply and passes it through
 * EnCodeOrDecodeUtils.deCode. The form fields, including md5_key, are built once in the
 * constructor and reused by every resend. startUpload runs only when the network is available and
 * otherwise shows a toast. onPostExecute schedules a one-second resend while the reply contains
 * SEND_MSG_ERROR and retryCount is at most five. Any other reply goes to the success listener when
 * its code is "200", and to the error listener otherwise.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleImageUploader {

    private String logTag = "UploadImageAsynckTask";
    /**
     * Counts every finished attempt and is never reset here, so after the sixth failed attempt
     * with the marker the error listener fires.
     */
    private int retryCount = 0;

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private String userInfo;
    private String extraInfo;
    private String filePath;
    private HashMap<String, String> params;
    private static final String md5Salt = "YOUR_MD5_SALT";
    private String uploadUrl;
    private SingleUploadTask uploadTask;

    public interface SingleUploadSuccessListener {
        void onSuccess(String message);
    }

    public interface SingleUploadErrorListener {
        void onError(String error);
    }

    private SingleUploadSuccessListener successListener;
    private SingleUploadErrorListener errorListener;

    private Handler handler;


    /**
     * The caller supplies the action field here, and it is sent unchanged with every attempt.
     */
    public SingleImageUploader(String userInfo, String extraInfo, String action, String filePath, String uploadUrl) {
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;
        this.filePath = filePath;

        params = new HashMap<>();
        params.put("user_info", userInfo);
        params.put("phone_info",YjbApplication.getInstance().getSpUtil().getPhoneInfo());
        params.put("action", action);
        // md5_key is the MD5 hex of userInfo, the stored phone info and the salt, computed once;
        // phone info changes after construction are not reflected.
        params.put("md5_key", computeMd5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),md5Salt));
        this.uploadUrl = uploadUrl;

        handler = new Handler();
    }

    public void setSuccessListener(SingleUploadSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(SingleUploadErrorListener listener) {
        this.errorListener = listener;
    }

    public static String urlEncode(String str) throws UnsupportedEncodingException {
        // Form-encodes as UTF-8 and then escapes *, which URLEncoder leaves unescaped; for example
        // "*" becomes "%2A".
        return URLEncoder.encode(str, "utf-8").replace("*", "%2A");
    }

    public void startUpload() {
        // When offline, no task starts and neither listener is called; the user only sees the
        // toast.
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            uploadTask = new SingleUploadTask();
            uploadTask.execute();
        }else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    /***
     * 使用 AsyncTask 向服务器发送请求
     */
    class SingleUploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = "";

            try {
                // This upload call blocks the worker thread; its reply is URL-decoded first and
                // then decoded by EnCodeOrDecodeUtils.
                Object res = NetworkUtils.uploadFileWithFields(new File(filePath), SingleImageUploader.this.params, uploadUrl);
                String rres = URLDecoder.decode(res.toString(), "utf-8");
                // 解码
                result = EnCodeOrDecodeUtils.deCode(rres);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes an empty result, which skips the resend branch and ends with
                // the error listener unless the code reads "200".
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The JSON parse only logs the result; invalid JSON is logged and does not change
            // which branch runs below.
            try {
                JSONObject json = new JSONObject(result);
                LogUtils.info(" UploadImageAsynckTask result:" + json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.info(" UploadImageAsynckTask result error:" + e.toString());
            }

            // Incremented before the marker check: counts 1 to 5 schedule a resend, and 6 reports
            // sendError.
            retryCount++;

            // 判断当前数据是操作返回数据，还是错误返回数据
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) { // 错误返回数据
                if (retryCount > 5) {
                    // 提示当前用户发送失败
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");

                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }

                } else {
                    // The resend goes through startUpload after one second, so its connectivity
                    // check applies again.
                    handler.postDelayed(resendRunnable, 1000L);
                }
            } else { // 操作返回数据
                // 获取操作返回数据
                String action = JsonHelper.getString2(result, "action");
                String returnString = JsonHelper.getString2(result, "return");
                Logger.log(logTag, "return=" + returnString);
                String jsonCode = JsonHelper.getString2(returnString, "code");
                // Putting the literal first means a missing code leads to the error path instead
                // of throwing.
                if ("200".equals(jsonCode)) {

                    if (successListener != null) {
                        successListener.onSuccess(returnString);
                    }

                } else {
                    if (result.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(resendRunnable, 100);
                    } else {
                        if (errorListener != null) {
                            // The listener receives the server's return object text.
                            errorListener.onError(returnString);
                        }
                    }
                }
            }
        }
    }

    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // Resends reuse the params map built in the constructor, so every attempt sends
            // identical fields.
            startUpload();
        }
    };

    //MD5加密
    public String computeMd5(String user_info,String phone_info,String md5Salt) {
        String encodeStr = user_info+phone_info+md5Salt;
        MessageDigest messageDigest = null;
        String md5 = "";
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(encodeStr.getBytes());
            for(byte b : messageDigest.digest()){
                String str = Integer.toHexString(b&0xFF);
                if(str.length()==1){ //in case we have one digit only
                    str = "0"+str;
                }
                md5 += str;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

}
