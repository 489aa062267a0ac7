/*
 * Uploads a list of local files plus signed form fields as one multipart POST through OkHttpUtils,
 * then reports the parsed reply to a success or failure listener. execute2() checks connectivity
 * and starts an UploadTask, whose background step calls uploadFiles. That method builds the
 * request and registers a StringCallback, which URL-decodes the reply, reads its "return" text and
 * picks a listener by its "code". The task's own result is only "" or null, and handleResult
 * ignores it. Outcomes therefore arrive through the callback or, when building the request fails,
 * through a runnable posted to the handler.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FileUploader {
    private static final String TAG = "UploadFilesAsynckTask";
    /**
     * A fixed salt, hashed into md5_key together with userInfo and the stored phone info.
     */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private ArrayList<String> filePaths;
    private String userInfo;
    private String phoneInfo;
    private String uploadUrl;

    private FileUploader.SuccessListener successListener;
    private FileUploader.FailureListener failureListener;
    private FileUploader.UploadTask uploadTask;
    /**
     * Created in the constructor, so the constructor needs a thread with a Looper. uploadFiles
     * posts build failures to it, and it is set to null by cancel() or once a reply is handled.
     */
    private Handler handler;

    private String pendingValue;
    private HashMap<String, String> formParams;


    public void setSuccessListener(FileUploader.SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FileUploader.FailureListener failureListener) {
        this.failureListener = failureListener;
    }


    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            execute2();
        }
    };

    public FileUploader(ArrayList<String> filePaths, String userInfo, String phoneInfo, String uploadUrl) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.filePaths = filePaths;
        this.uploadUrl = uploadUrl;
        handler = new Handler();
    }

    public interface SuccessListener {
        public void onSuccess(String data);
    }

    public interface FailureListener {
        public void onFailure(String errorMsg);
    }


    // URLEncoder leaves '*' as is, so it is escaped by hand
    public static String urlEncode(String value) throws UnsupportedEncodingException {
        // For example, "a*b c" encodes to "a%2Ab+c": URLEncoder turns the space into '+', and the
        // replace turns '*' into %2A.
        return URLEncoder.encode(value, "utf-8").replace("*", "%2A");
    }

    /**
     * Without network this calls the failure listener directly with "noNetwork" and starts no
     * task.
     */
    public void execute2() {
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        uploadTask = new FileUploader.UploadTask();
            uploadTask.execute();
        }else{
            SoftReference<FailureListener> listenerRef = new SoftReference<FailureListener>(failureListener);
            listenerRef.get().onFailure("noNetwork");
        }
    }

    public void cancel() {
        if(uploadTask!=null) {
            uploadTask.cancel(true);
        }
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class UploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doUpload(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * This returns before the server has replied, and the string it gives back is never read,
         * since handleResult only calls the superclass.
         */
        protected String doUpload(Void... params) {
            String return_string = "";
            try {
                uploadFiles(filePaths, userInfo, phoneInfo, uploadUrl);
            } catch (Exception e) {
                e.printStackTrace();
                com.syvevel.im.utils.LogUtils.e(TAG, e.toString());
                return_string = null;
            }
            return return_string;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
        }
    }



    /**
     * Runs on the task's background thread. Every entry in filePaths goes under the same part name
     * "file[]". The form also carries action "upload_files", user_info, phone_info and md5_key.
     */
    private void uploadFiles(ArrayList<String> filePaths, String userInfo, String phoneInfo, String uploadUrl) {
        try {
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("action", "upload_files");
            params.put("user_info", userInfo);
            params.put("phone_info", phoneInfo);
            // The hash uses the phone info held in the application's stored settings via
            // getSpUtil(), not the phoneInfo argument that is sent as phone_info.
            params.put("md5_key",ProtocolUtil.md5Of3(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), SIGN_SALT));

            PostFormBuilder builder = OkHttpUtils.post();
            for(String filePath: filePaths) {
                // The upload name is the text after the last '/': "/sdcard/pic/a.jpg" gives
                // "a.jpg". A path with no '/' gives lastIndexOf -1, so the start index is 0 and
                // the whole path is used.
                builder.addFile("file[]",filePath.substring(filePath.lastIndexOf("/") + 1),new File(filePath));
            }
            builder.params(params);
            builder.url(uploadUrl);

            // The reply is handled inside this callback, so the outcome never depends on what the
            // AsyncTask returns.
            builder.build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    parseResponse((String) response,id);
                }

                @Override
                public void onError(Call call, Exception arg1, int id) {
                    // Transport errors go straight to the failure listener as the exception's text
                    // and leave the handler in place.
                    Logger.debug(TAG, "Exception arg1="+ arg1.toString());
                    if (failureListener != null) {
                        failureListener.onFailure(arg1.toString());
                    }
                }

                public void parseResponse(String response, int id) {
                    try {
                        Logger.debug(TAG, "return original data=" + response);
                        // The body is URL-decoded as UTF-8 before any field is read. Its "return"
                        // value is a second JSON text, whose "code" decides the outcome.
                        String json = URLDecoder.decode(response, "utf-8");
                        Logger.debug(TAG, "return decode data=" + json);
                        Logger.debug(TAG, "action1=" + JsonHelper.getStringField(json, "action"));
                        String data = JsonHelper.getStringField(json, "return");
                        Logger.debug(TAG, "return=" + data);
                        // Only code "200" counts as success, and each listener receives the whole
                        // "return" text.
                        if ("200".equals(JsonHelper.getStringField(data, "code"))) {
                            if (successListener != null && handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            SoftReference<SuccessListener> ref = new SoftReference<SuccessListener>(successListener);
                            ref.get().onSuccess(data);
                        } else {
                            if (failureListener != null) {
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                    handler = null;
                                }
                                SoftReference<FailureListener> failureListener1 = new SoftReference<FailureListener>(failureListener);
                                failureListener1.get().onFailure(data);
                            }

                        }

                    }catch(Exception ex){
                        // Any decoding or parsing exception is reported by its toString() text.
                        ex.printStackTrace();
                        Logger.debug(TAG, "UnsupportedEncodingException="+ ex.toString());
                        Logger.debug(TAG, "Exception="+ ex.toString());
                        if (failureListener != null) {
                            failureListener.onFailure(ex.toString());
                        }
                    }
                }

            });

        }catch(final Exception e){
            e.printStackTrace();
            Logger.debug(TAG, "Exception2="+ e.toString());
            // The failure is posted rather than called directly, so the listener runs on the
            // handler's thread instead of the background thread. After cancel() has set the
            // handler to null, nothing is reported.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failureListener != null) {
                            failureListener.onFailure(e.toString());
                        }
                    }
                });
            }
        }
    }
}
