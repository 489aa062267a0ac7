/*
 * Searches for a user on the server through ApiClient.searchFriend run on an AsyncTask, and passes
 * the reply or an error to optional listeners. search() starts a task only when the network is
 * available; otherwise it shows a toast and stops. A reply containing "action" goes whole to the
 * result listener, one containing "unexist name" or "error" goes to the error listener, and any
 * other reply, null included, schedules search() again after 100 ms. The Handler is created in the
 * constructor, so retries post to the Looper of the thread that built this object.
 */
package com.syvevel.im.utils;

import android.os.AsyncTask;
import android.os.Handler;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;

/**
 * 搜索好友
 */
public class UserSearcher {
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private SearchTask searchTask;
    private Handler handler;
    private String searchName;
    private String searchParam;
    private SearchResultListener resultListener;
    private SearchErrorListener errorListener;

    public void setResultListener(SearchResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setErrorListener(SearchErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public UserSearcher(String searchName, String searchParam){
        this.searchName = searchName;
        this.searchParam = searchParam;
        handler = new Handler();
    }
    public void search(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            searchTask = new SearchTask();
            searchTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the latest task. A retryRunnable already posted to the handler stays queued and
     * will start a new search.
     */
    public void cancel() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    class SearchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return baiduPush.searchFriend(searchName, searchParam);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtils.info("search result:" + result);
            // "action" is checked first, so a reply that also contains "error" is still passed on
            // as a result.
            if(result != null && result.contains("action")){
                if (resultListener != null){
                    resultListener.onResult(result);
                }
            }else {
                // The error listener gets a fixed label, "unexist name" or "error", not the
                // server's reply text.
                if(result != null && result.contains("unexist name")){
                    if(errorListener != null){
                        errorListener.onError("unexist name");
                    }
                }else if(result != null && result.contains("error")){
                    if(errorListener != null){
                        errorListener.onError("error");
                    }
                }else {
                    // The retry goes back through search(), which checks the network again. If the
                    // device is offline by then, the chain ends with a toast and no listener is
                    // called.
                    handler.postDelayed(retryRunnable, 100);
                }
            }
        }
    }
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
                UserSearcher.this.search();
        }
    };
    public interface SearchResultListener {
        void onResult(String jb);
    }
    public interface SearchErrorListener {
        void onError(String error);
    }
}
