/*
 * Requests a city list from the server with four stored arguments and reports the outcome through
 * two listener interfaces. startRequest starts a CityListTask when the network is up,
 * doInBackground makes the ApiClient call, and handleResponse runs on the main thread to choose
 * success, error or a delayed resend. Resends go through resendRunnable on the Handler and share
 * retryCount with the first attempt. Once that count passes five, an error reply is reported as
 * "sendError" instead of being retried.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class CityListLoader {


    /**
     * Incremented once per reply, before any branch, so successful replies also count toward the
     * limit of five resends.
     */
    private int retryCount=0;
    private Handler handler;
    /**
     * This is declared above the fields it uses, which is legal because the anonymous class reads
     * errorListener only when it runs, after construction has finished.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };
    private ApiClient serverApi;
    private CityListTask mTask;
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private String logTag="GetCityListAsync";
    private CityListSuccessListener successListener;
    private CityListErrorListener errorListener;

    public CityListLoader(String requestArg1, String requestArg2,String requestArg3,String requestArg4){
        serverApi=YjbApplication.getInstance().getBaiduPush();
        this.requestArg1=requestArg1;
        this.requestArg2=requestArg2;
        this.requestArg3=requestArg3;
        this.requestArg4=requestArg4;
        // Handler() needs a Looper on the constructing thread, and resends run on that thread.
        handler=new Handler();

    }


    public void setSuccessListener(CityListSuccessListener successListener){
        this.successListener=successListener;
    }
    public void setErrorListener(CityListErrorListener errorListener){
        this.errorListener=errorListener;
    }

    /**
     * Each call builds a new task because an AsyncTask can execute only once. mTask tracks the
     * latest task for cancelRequest.
     */
    public void startRequest(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            mTask=new CityListTask();
            mTask.execute();
        }else {
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }

    }


    /**
     * Clearing mTask after cancelling makes a second call a no-op and drops the reference to the
     * finished task.
     */
    public void cancelRequest(){
        if (mTask!=null){
            mTask.cancel(true);
            mTask=null;
        }
    }


    class CityListTask extends AsyncTask<Void,Integer,String>{



        @Override
        protected String doInBackground(Void... params) {
            String jsonString=requestServer(params);
            return  jsonString;
        }

        protected String requestServer(Void... params) {
          return   serverApi.getCityList(requestArg1,requestArg2,requestArg3,requestArg4);
        }




        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);

        }

        protected void handleResponse(String jsonString){
            super.onPostExecute(jsonString);

            LogUtils.warnTagged(logTag, "GetCityListAsync jsonString=" + jsonString);
            retryCount++;

            // Null or empty text skips this branch and falls through to the JSON parsing below.
            if (!TextUtils.isEmpty(jsonString)&&jsonString.contains("SEND_MSG_ERROR")){
                if (retryCount > 5){
                    Logger.log(logTag,"重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                }else {
                    handler.postDelayed(resendRunnable, 1000);
                }

            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String msg = JsonHelper.getString2(jsonString, "return");

                Log.e(logTag, "return=" + msg);
                // Example: a reply with action "get_city_list" and a "return" object whose code is
                // "200" calls onSuccess with the "return" text. The same reply with any other code
                // goes to onError.
                if (action.equals("get_city_list") && "200".equals(JsonHelper.getString2(msg, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(msg);
                    }
                } else {
                    if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(resendRunnable, 100);
                    }else {
                        if (errorListener != null) {
                            errorListener.onError(msg);
                        }
                    }
                }
            }
        }
    }


    public interface CityListSuccessListener{
        public void onSuccess(String result);

    }

    public interface CityListErrorListener{
        public void onError(String result);

    }


}
