/*
 * Requests one page of get_withdrawn_account_list entries and turns the reply into
 * ExtractMoneroDeListInfo objects for the success listener. The paging values travel inside the
 * signed inner JSON, which buildRequest posts from a background SendTask. On the main thread
 * handleResult checks for the send-failure marker, the echoed action and return.code, then reads
 * return.data.list and copies five string fields from each element. A parse failure or a non-200
 * reply goes to the error listener with the raw return string instead.
 */
package com.syvevel.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.mining.extractmonero.model.ExtractMoneroDeListInfo;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

public class GetWithdrawnAccountListRequest {
    private String logTag = "GetWithdrawnAccountListAsync";
    private ApiClient baiduPush;
    private String userId;
    private String currPage;
    private String pageSize;
    private String userInfo;
    private String extraArg;
    private String encryptKey;
    public int responseCount;
    private Handler handler;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private SendTask sendTask;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
        }
    };

    public GetWithdrawnAccountListRequest(String user_id,String curr_page,String page_size,String user_info,String extra_arg,String encryptKey) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        userId = user_id;
        currPage = curr_page;
        pageSize = page_size;
        userInfo = user_info;
        extraArg = extra_arg;
        this.encryptKey = encryptKey;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    public void startRequest() {
        sendTask = new SendTask();
        sendTask.execute();

    }

    public void cancelRequest() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }

    }

    public interface SuccessListener {
        /**
         * Unlike the error callback, this callback receives parsed objects rather than the raw
         * JSON string.
         */
        void onSuccess(ArrayList<ExtractMoneroDeListInfo> list);
    }

    public interface ErrorListener {
        void onError(String data);
    }

    // extra_arg is not part of the request
    private String buildRequest(String user_id, String currPage, String pageSize, String user_info, String extra_arg, String encryptKey) {
        JSONObject jsonObject;
        String jsonString = "";

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", user_id);
            jsonObj.put("curr_page", currPage);
            // The page size is sent under the key "size". curr_page keeps its own name.
            jsonObj.put("size", pageSize);
            jsonObj.put("user_info", user_info);
            jsonObj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());

            String reqTime = String.valueOf(System.currentTimeMillis());
            jsonObj.put("req_time", reqTime);
            jsonObj.put("md5_key", Md5Utils.md5(user_info, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER",reqTime));
            jsonObject = new JSONObject();
            jsonObject.put("lorlario", jsonObj);
            jsonObject.put("action", "get_withdrawn_account_list");
            jsonString = jsonObject.toString();
            Logger.info(logTag, "jsonString=" + jsonString);

            Logger.info("get_withdrawn_account_list", "jsonStr=" + jsonObject.toString());
            // The server reply, not the request, is what this method returns.
            jsonString = PostRequestUtils.postRelative(jsonObject.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logTag, "get_withdrawn_account_list Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";

        }
        return jsonString;
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String requestInBackground(Void... params) {
            return buildRequest(userId, currPage, pageSize, userInfo, extraArg, encryptKey);

        }

        protected void handleResult(String s) {
            super.onPostExecute(s);
            responseCount++;
            Logger.info(logTag, " jsonString=" + s);

            // A reply containing the marker anywhere is treated as a send failure and reported as
            // "sendError".
            if (!TextUtils.isEmpty(s) && s.contains("SEND_MSG_ERROR")) {
                Logger.info(logTag, "发送失败......提示用户信息发送失败");
                if (errorListener != null) {
                    if (handler!=null){
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    errorListener.onError("sendError");
                }
            } else {
                String action = JsonHelper.getString2(s, "action");
                String returnData = JsonHelper.getString2(s, "return");
                Logger.info(logTag, "return=" + returnData);
                // Only a reply that echoes this action with return.code "200" is parsed. Every
                // other reply skips parsing.
                if (action.equals("get_withdrawn_account_list") && "200".equals(JsonHelper.getString2(returnData, "code"))) {
                    try{
                        // The list is reached in two steps, return → data → list, and then parsed
                        // as a JSON array. A missing or non-array value throws into the catch
                        // below.
                        JSONArray jsonArr = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(returnData,"data"), "list"));
                        ArrayList<ExtractMoneroDeListInfo> list = new ArrayList<>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject job = jsonArr.getJSONObject(i);
                            ExtractMoneroDeListInfo info = new ExtractMoneroDeListInfo();
                            // getString throws when a key is absent, so each element must carry
                            // id, amount, status, type and create_time. One incomplete element
                            // fails the whole page. An empty array produces an empty list.
                            info.id = job.getString("id");
                            info.amount = job.getString("amount");
                            info.status = job.getString("status");
                            info.type = job.getString("type");
                            info.createTime = job.getString("create_time");
                            list.add(info);
                        }
                        // The success listener is called inside the try block, so an exception it
                        // throws is caught below and is also reported to the error listener.
                        if (successListener != null) {
                            successListener.onSuccess(list);
                        }
                    }catch (Exception e){
                        // On a parse failure the partially built list is discarded and the error
                        // listener gets the unparsed return string.
                        Logger.info(logTag,e.toString());
                        if (errorListener != null) {
                            errorListener.onError(returnData);
                        }
                    }

                } else {
                    // In this method the handler is cleared only on the send-failure path. The
                    // success and error paths leave it in place.
                    if (errorListener != null) {
                        errorListener.onError(returnData);
                    }
                }
            }
        }

    }

}
