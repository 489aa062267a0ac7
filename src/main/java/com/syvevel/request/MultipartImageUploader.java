/*
 * Uploads the first two files of a path list in one multipart POST through OkHttpUtils, with form
 * fields action, user_info, phone_info and md5_key, and reports the reply to optional listeners.
 * startUpload runs MultipartUploadTask, whose worker calls uploadFiles. The server's answer
 * arrives in the StringCallback, which URL-decodes it and reads the code inside its return object.
 * onPostExecute only counts attempts and schedules resendRunnable one second later when its result
 * contains SEND_MSG_ERROR. Errors from building the request are posted through the Handler so
 * listeners run on the constructing thread.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.json.JsonHelper;
import com.log.Logger;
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
import okhttp3.MultipartBody;

/**
 * 实现多图上传功能(基于okhttp)
 */
public class MultipartImageUploader {

    private String logTag = "UploadImagesAsynckTask";
    /**
     * Public, so callers can read or reset the attempt count; only onPostExecute increments it.
     */
    public int retryCount = 0;

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private String userInfo;
    private String extraInfo;
    private String tag;
    private ArrayList<String> filePaths;
    private HashMap<String, String> paramsCache;
    /**
     * Appended last in computeMd5 to form the input that md5_key is hashed from.
     */
    private static final String md5Salt = "YOUR_MD5_SALT";
    private String uploadUrl;
    private MultipartUploadTask uploadTask;

    public interface MultipartUploadSuccessListener {
        void onSuccess(String message);
    }

    public interface MultipartUploadErrorListener {
        void onError(String error);
    }

    private MultipartUploadSuccessListener successListener;
    private MultipartUploadErrorListener errorListener;

    /**
     * Bound to the constructing thread's Looper, which must exist when the object is created.
     */
    private Handler handler;


    public MultipartImageUploader(ArrayList<String> filePaths, String userInfo, String extraInfo, String uploadUrl) {
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;

        this.filePaths = filePaths;
        this.uploadUrl = uploadUrl;

        handler = new Handler();
    }

    public void setSuccessListener(MultipartUploadSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(MultipartUploadErrorListener listener) {
        this.errorListener = listener;
    }

    public static String urlEncode(String str) throws UnsupportedEncodingException {
        // Form-encodes the string as UTF-8 and escapes the * that URLEncoder leaves alone; for
        // example "x*y" becomes "x%2Ay".
        return URLEncoder.encode(str, "utf-8").replace("*", "%2A");
    }

    public void startUpload() {
        // There is no network check; a new task is made per call because an AsyncTask instance
        // executes only once.
        uploadTask = new MultipartUploadTask();
        uploadTask.execute();
    }

    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    /***
     * 使用 AsyncTask 向服务器发送请求
     */
    class MultipartUploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The result stays empty unless uploadFiles throws, in which case it becomes null; the
            // server's reply never passes through here.
            String result = "";

            try {
                uploadFiles(filePaths, MultipartImageUploader.this.userInfo, MultipartImageUploader.this.extraInfo, uploadUrl);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Incremented on each completion and never reset here; the check below allows resends
            // while the count is at most five.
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
                    // Waits one second, then startUpload runs on the Handler's thread with a new
                    // task.
                    handler.postDelayed(resendRunnable, 1000L);
                }
            }
        }
    }

    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startUpload();
        }
    };

    /**
     * 上传列表中的前两个文件
     */
    private void uploadFiles(ArrayList<String> fileUrls, String userInfo, String extraInfo, String uploadUrl) {
        try {
            // get(0) and get(1) throw when the list has fewer than two entries, and the outer
            // catch reports that through the Handler; entries after the second are ignored.
            File fileone = new File(fileUrls.get(0));
            File filetwo = new File(fileUrls.get(1));
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("action", "upload_img");
            builder.addFormDataPart("user_info", userInfo);
            builder.addFormDataPart("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());

            // A local map that shadows the field; this map, not the MultipartBody builder above,
            // supplies the form fields sent with the request.
            HashMap<String, String> paramsCache = new HashMap<>();
            paramsCache.put("action", "upload_img");
            paramsCache.put("user_info", userInfo);
            paramsCache.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // md5_key is the MD5 hex of userInfo, then the stored phone info, then the salt, so
            // the server can check it against the plain fields sent alongside.
            paramsCache.put("md5_key", computeMd5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), md5Salt));
            // Only the key names are logged, not the values.
            Logger.log(logTag,"params="+paramsCache.keySet().toString());

           //发起请求
            PostFormBuilder post = OkHttpUtils
                    .post()
                    .addFile("file[]", fileone.getName(), fileone)
                    .addFile("file[]", filetwo.getName(), filetwo)
                    .url(uploadUrl);
            // Sending with a callback means the outcome reaches the listeners only from onError or
            // onResponse below.
            post.params(paramsCache).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Transport failures are passed to the listener as the exception's text.
                    Logger.log(logTag,"多文件上传="+e.toString());
                    if (errorListener != null) {
                        errorListener.onError(e.toString());
                    }
                }

                @Override
                public void onResponse(String res, int id) {
                    // Set only after every field is read, so an exception thrown from a listener
                    // after parsing is logged but not reported again as a second error.
                    boolean parsed = false;
                    try {
                        String resx = URLDecoder.decode(res.toString(), "utf-8");
                        // These log lines show the reply at different decoding stages; only resx,
                        // the URL-decoded text, is parsed below.
                        Logger.log(logTag, "多文件上传task=" + EnCodeOrDecodeUtils.deCode(URLDecoder.decode(res, "utf-8")));
                        Logger.log(logTag, "多文件上传task1=" + URLDecoder.decode(res, "utf-8"));
                        Logger.log(logTag, "多文件上传原始数据=" + res);
                        String action = JsonHelper.getString2(resx, "action");
                        Logger.log(logTag, "action=" + action);
                        String returnString = JsonHelper.getString2(resx, "return");
                        Logger.log(logTag, "return=" + returnString);
                        String jsonCode = JsonHelper.getString2(returnString, "code");
                        parsed = true;
                        // The result depends only on code "200" in the return object; the echoed
                        // action is logged but not checked.
                        if ("200".equals(jsonCode)) {

                            if (successListener != null) {
                                successListener.onSuccess(returnString);
                            }

                        } else {
                                if (errorListener != null) {
                                    errorListener.onError(returnString);
                                }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("多文件上传", e.toString());
                        // Before parsing finishes, a decode or JSON failure becomes an error
                        // callback carrying the exception text.
                        if (!parsed && errorListener != null) {
                            errorListener.onError(e.toString());
                        }
                    }
                }
            });
        } catch (final Exception e) {
            // Covers failures before the request is sent, such as a short or null list, and
            // delivers them on the Handler's thread.
            Logger.log("多文件上传", e.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(e.toString());
                    }
                }
            });
        }
    }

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
