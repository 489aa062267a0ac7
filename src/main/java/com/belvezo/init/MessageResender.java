/*
 * Starts an AsyncTask each time a resend is requested and keeps the message and the reply and
 * error callbacks alongside it. resend() creates a new ResendTask on every call because an
 * AsyncTask instance can execute only once. The task computes its result off the main thread
 * through buildPayload and passes it to handlePostResult on the main thread.
 */
package com.belvezo.init;

import android.os.AsyncTask;
import android.os.Handler;

import com.log.Logger;

public class MessageResender {

    private static final String TAG = MessageResender.class.getSimpleName();

    private ErrorCallback errorCallback;
    private String message;
    private ResultCallback callback;
    private ResendTask sendTask;
    private Handler handler;
    /**
     * Wraps resend() so that it can be posted to a Handler.
     */
    Runnable resendTask = new Runnable(){
        @Override
        public void run(){
            Logger.info(TAG, "resend msg...");
            resend();
        }
    };

    public interface ErrorCallback {
        void onError(String message);
    }

    MessageResender(String message){
        this.message = message;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one.
        handler = new Handler();
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setErrorCallback(ErrorCallback callback){
        errorCallback = callback;
    }

    public void resend(){
        sendTask = new ResendTask();
        sendTask.execute();
    }

    public void cancel(){
        // Cancels only the most recently started task; earlier ones are not tracked.
        if(sendTask != null)
            sendTask.cancel(true);
    }

    class ResendTask extends AsyncTask<Void, Void, String> {
        protected String buildPayload(Void... params) {
            return null;
        }

        protected void handlePostResult(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = buildPayload(params);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handlePostResult(result);
        }
    }

    public interface ResultCallback {
        void onReply(String response);
    }
}
