/*
 * Uploads a list of image files in one multipart POST through OkHttpUtils, together with action,
 * user_info, phone_info and an md5_key form field, and reports the server's reply to optional
 * listeners. startUpload runs MultiUploadTask, whose doInBackground calls uploadFiles. The
 * server's answer arrives later in the StringCallback inside uploadFiles, not through the task's
 * return value. onPostExecute only counts attempts and schedules resendRunnable when its result
 * contains SEND_MSG_ERROR. computeMd5 derives md5_key from the user info, the stored phone info
 * and the class salt.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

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

public class MultiImageUploader {

    private String logTag = "UploadImagesAsynck";
    /**
     * Incremented once per finished task and never reset, so the five-resend limit applies over
     * the object's lifetime.
     */
    private int retryCount = 0;

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    private String userInfo;
    private String extraInfo;
    private String uploadTag;
    private ArrayList<String> filePaths;
    private HashMap<String, String> params;
    /**
     * Appended after the user info and phone info in computeMd5 to form the input that md5_key is
     * hashed from.
     */
    private static final String md5Salt = "YOUR_MD5_SALT";
    private String uploadUrl;
    private MultiUploadTask uploadTask;

    public interface MultiUploadSuccessListener {
        void onSuccess(String message);
    }

    public interface MultiUploadErrorListener {
        void onImagesUploadFailed(String error);
    }

    private MultiUploadSuccessListener successListener;
    private MultiUploadErrorListener errorListener;

    /**
     * Created on the constructing thread, which must have a Looper; used for delayed resends and
     * for posting build-time errors.
     */
    private Handler handler;


    public MultiImageUploader(ArrayList<String> filePaths, String userInfo, String extraInfo, String uploadUrl) {
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;

        this.filePaths = filePaths;
        this.uploadUrl = uploadUrl;

        handler = new Handler();
    }

    public void setSuccessListener(MultiUploadSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(MultiUploadErrorListener listener) {
        this.errorListener = listener;
    }

    public static String urlEncode(String str) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding and leaves * unescaped, so * is replaced explicitly; for
        // example "a*b c" becomes "a%2Ab+c".
        return URLEncoder.encode(str, "utf-8").replace("*", "%2A");
    }

    public void startUpload() {
        // There is no connectivity check here; each call creates a new task because an AsyncTask
        // executes only once.
        uploadTask = new MultiUploadTask();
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
    class MultiUploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The result only records whether uploadFiles threw: it stays empty on normal
            // completion and becomes null on an exception, while the actual server reply goes to
            // the callbacks.
            String result = "";

            try {
                uploadFiles (filePaths,MultiImageUploader.this.userInfo,MultiImageUploader.this.extraInfo,uploadUrl);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Counted on every completion, before the marker check decides whether to schedule a
            // resend.
            retryCount++;

            // 判断当前数据是操作返回数据，还是错误返回数据
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) { // 错误返回数据
                if (retryCount > 5) {
                    // 提示当前用户发送失败
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");

                    if (errorListener != null) {
                        errorListener.onImagesUploadFailed("sendError");
                    }

                } else {
                    // The resend is delayed by one second and calls startUpload on the Handler's
                    // thread.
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
     * Builds one form request: every path becomes a file[] part named by the text after its last
     * slash. For example, "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path with no slash keeps its
     * whole text, since lastIndexOf returns -1 and +1 gives 0. An empty list sends only the form
     * fields.
     */
    private void uploadFiles(ArrayList<String> fileUrls,String userInfo,String extraInfo,String uploadUrl){
        try {
            HashMap<String ,String> params = new HashMap<>();
            params.put("action", "upload_img");
            params.put("user_info", userInfo);
            params.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // Phone info is read again from SpUtil, so the value that is hashed is the same one
            // sent in phone_info.
            params.put("md5_key", computeMd5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),md5Salt));

            PostFormBuilder postFormBuilder = OkHttpUtils.post();
            for (String string : fileUrls) {

                    File file = new File(string);
                    String postfix = string.substring(string.lastIndexOf("/") + 1);
                    postFormBuilder.addFile("file[]", postfix, file);

            }
            // The request is sent with a callback, and its outcome is reported only through
            // onResponse or onError below.
            postFormBuilder.params(params)
                    .url(uploadUrl)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                // The body is URL-decoded as UTF-8 before the JSON fields are
                                // read; action is only logged and does not affect success.
                                String res = URLDecoder.decode(response.toString(), "utf-8");

                                Logger.log("多图上传task",""+res);
                                String action = JsonHelper.getString2(res, "action");
                                Logger.log(logTag, "action="+action);
                                String returnString = JsonHelper.getString2(res, "return");
                                Logger.log(logTag, "return=" + returnString);
                                String jsonCode = JsonHelper.getString2(returnString, "code");
                                // Success depends only on code "200" inside the return object;
                                // putting the literal first tolerates a missing code.
                                if ("200".equals(jsonCode)) {

                                    if (successListener != null) {
                                        successListener.onSuccess(returnString);
                                    }

                                } else {
                                        if (errorListener != null) {
                                            errorListener.onImagesUploadFailed(returnString);
                                        }
                                }

                            } catch (UnsupportedEncodingException e) {
                                // A decoding failure is only logged, and neither listener is
                                // called for this response.
                                e.printStackTrace();
                                Logger.log("多文件上传",e.toString());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Logger.log("多文件上传",e.toString());
                            if (errorListener != null) {
                                errorListener.onImagesUploadFailed(e.toString());
                            }
                        }
                    });
        } catch (final Exception e) {
            Logger.log("多文件上传",e.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onImagesUploadFailed(e.toString());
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
                // Masking with 0xFF maps a signed byte into the range 0 to 255, so byte -1 gives
                // "ff" and byte 10 gives "a", which is then padded to "0a".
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
