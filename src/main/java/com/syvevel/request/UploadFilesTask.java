/*
 * Uploads a list of local files as one multipart POST built with OkHttpUtils, adding form fields
 * and an MD5 signature. sendRequest starts an AsyncTask whose background step calls uploadFiles,
 * which only starts the HTTP call. The real reply arrives later in a StringCallback, separate from
 * the worker's own result. That callback URL-decodes the reply and calls the success listener when
 * the nested return.code is "200", and the failure listener otherwise. Errors raised while the
 * request is being built are posted through the Handler to the failure listener. The AsyncWorker
 * also has SEND_MSG_ERROR retry logic, shared through retryCount and resendRunnable.
 */
package com.syvevel.request;

import android.os.AsyncTask;

import com.syvevel.im.server.ApiClient;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class UploadFilesTask {

    /**
     * Appended after the user and phone info as the last part of the MD5 input.
     */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";    //密钥
    private String tag = "UploadFilesAsynckTask";
    private AsyncWorker worker;
    private com.syvevel.im.server.ApiClient pushServer;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String userInfo;
    private String phoneInfo;
    private Handler handler;
    /**
     * Incremented once per worker result and compared with "> 5" in handleResult.
     */
    private int retryCount = 0;
    private String uploadUrl;
    private HashMap<String, String> paramMap;
    private String fileTag;
    private ArrayList<String> filePaths;

    public UploadFilesTask(ArrayList<String> filePaths, String userInfo, String phoneInfo,
                        String uploadUrl) {
        pushServer = YjbApplication.getInstance().getBaiduPush();
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.filePaths = filePaths;
        this.uploadUrl = uploadUrl;

        // Binds to the constructing thread's Looper; both resends and the failure posted from
        // uploadFiles' catch block run there.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setFailureListener(FailureListener listener) {
        failureListener = listener;
    }

    /**
     * URLEncoder does form encoding (a space becomes "+") and leaves "*" as it is, so the replace
     * turns it into "%2A". Example: "a*b c" becomes "a%2Ab+c".
     */
    public static String urlEncode(String input) throws UnsupportedEncodingException {
        return URLEncoder.encode(input, "utf-8").replace("*", "%2A");
    }

    /**
     * This task does not check the network before starting.
     */
    public void sendRequest() {
        worker = new AsyncWorker();
        worker.execute();
    }

    public void cancelRequest() {
        if (worker != null) {
            worker.cancel(true);
        }
    }

    class AsyncWorker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            // Stays "" because uploadFiles returns nothing; the server reply is handled in the
            // callback, not here. Only an exception that escapes uploadFiles turns it into null.
            String result = "";
            try {
                uploadFiles(filePaths, userInfo, phoneInfo, uploadUrl);
                Logger.log(tag, "result=" + result);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
         }

        protected void handleResult(String response) {
            super.onPostExecute(response);

            Logger.log(tag, "jsonString=" + response);

            // Counts every worker result, so the sixth SEND_MSG_ERROR result passes the limit.
            retryCount++;

            // Only a result containing SEND_MSG_ERROR triggers retry or failure here; any other
            // result ends the method without a callback.
            if (!TextUtils.isEmpty(response) && response.contains("SEND_MSG_ERROR")) { //发送失败
                if (retryCount > 5) { //重发完用户没有信息传给后台
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else { //先重发信息
                    handler.postDelayed(resendRunnable, 1 * 1000);  //延时1s
                }
            }  //发送成功
        }
    }

    /**
     * 重发信息
     */
    Runnable resendRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
        }
    };

    private void uploadFiles(ArrayList<String> filePaths, String userInfo, String phoneInfo, String uploadUrl) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "upload_files");
            params.put("user_info", userInfo);
            // Both phone_info and the hash read the phone info from getSpUtil(), so the value sent
            // matches the one that was signed.
            params.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The signature is the lowercase hex MD5 of userInfo, then the stored phone info, then
            // SECRET_KEY, joined with no separators.
            params.put("md5_key", md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), SECRET_KEY));
            Logger.log(tag, "getMD5=" + userInfo + YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            Logger.log(tag, "getMD5()=" + md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), SECRET_KEY));
            Logger.log(tag, "paths==" + filePaths);
            PostFormBuilder builder = OkHttpUtils.post();
            for (String path : filePaths) {
                // The part name is the text after the last "/". For "/sdcard/pic/a.jpg" that is
                // "a.jpg"; with no "/", lastIndexOf gives -1 and the whole path is used.
                builder.addFile("file[]", path.substring(path.lastIndexOf("/") + 1), new File(path));
            }
            builder.params(params);
            builder.url(uploadUrl);
            Logger.log(tag, "params=" + params.toString());
            // execute with a callback returns at once; the success and failure listeners are
            // reached only through this callback.
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    Logger.log(tag, "多文件上传=" + e.toString());
                    if (failureListener != null) {
                        failureListener.onFailure(e.toString());
                    }
                }

                @Override
                public void onResponse(String response, int i) {
                    handleResponse(response, i);
                }

                public void handleResponse(String jsonString, int i) {
                    try {
                        // URLDecoder also turns "+" into a space, so a literal "+" in the reply
                        // must arrive as "%2B".
                        String decodedString = URLDecoder.decode(jsonString, "utf-8");
                        Logger.log(tag, "多文件上传task=" + decodedString);
                        String action_ret = JsonHelper.getString2(decodedString, "action");
                        Logger.log(tag, "action=" + action_ret);
                        Logger.log(tag, "多文件上传原始数据=" + jsonString);
                        String response_ret = JsonHelper.getString2(decodedString, "return");
                        Logger.log(tag, "return=" + response_ret);
                        // Success depends only on the nested return.code being "200"; the action
                        // field is only logged.
                        if (("200").equals(JsonHelper.getString2(response_ret, "code"))) {
                            if (successListener != null) {
                                successListener.onSuccess(response_ret);
                            }
                        } else {
                            if (failureListener != null) {
                                failureListener.onFailure(response_ret);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Logger.log(tag, "多文件上传 UnsupportedEncodingException=" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, "多文件上传 Exception=" + e.toString());
            final String error = e.toString();
            handler.post(new Runnable() {
                public void run() {
                    if (failureListener != null) {
                        failureListener.onFailure(error);
                    }
                }
            });
        }
    }


    //MD5加密，32位
    //32位 : 第一个参数  +第二个参数  +第三个参数
    public String md5(String user_info, String phone_info, String secret_key_info) {
        // The three inputs are joined with no separators before hashing, so ("ab","c") and
        // ("a","bc") give the same hash.
        String value = user_info + phone_info + secret_key_info;
        MessageDigest digest = null;
        String res = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, and the same string must be encoded
            // the same way wherever the hash is checked.
            byte[] b = digest.digest(value.getBytes());
            for (int _byte : b) {
                // The mask maps the signed byte to 0..255; for example -1 becomes 255, or "ff". A
                // value such as 10 gives "a", which is padded to "0a", so 16 bytes always yield 32
                // hex characters.
                String str = Integer.toHexString(_byte & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                res += str;
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the exception is only printed and an empty string is
            // returned.
            e.printStackTrace();
        }
        return res;
    }

    public interface SuccessListener {
        public void onSuccess(String response);
    }

    public interface FailureListener {
        public void onFailure(String response);
    }

}
