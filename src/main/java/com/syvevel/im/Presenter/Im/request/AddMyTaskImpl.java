/*
 * Sends a DelTaskMyRequest built from type, taskId, token and digest and hands its string reply to
 * the caller's success or error listener. Each execute call creates a new request, registers both
 * callbacks, then calls send, so the callbacks are in place before the request goes out. Listener
 * fields are read only inside the callbacks, so a listener set after execute but before the reply
 * still receives it. A null listener means the reply is only logged.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddMyTask;
import com.syvevel.request.DelTaskMyRequest;

public class AddMyTaskImpl implements AddMyTask {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String TAG = "AddMyTaskimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Arguments are stored unchecked; nulls pass straight through to DelTaskMyRequest.
     */
    public AddMyTaskImpl(String type, String taskId, String token, String digest) {
        this.type = type;
        this.taskId = taskId;
        this.token = token;
        this.digest = digest;
    }
    private String type;
    private String taskId;
    private String token;
    private String digest;

    @Override
    public void execute() {
        DelTaskMyRequest delTaskMyRequest=new DelTaskMyRequest(type,taskId,token,digest);

        delTaskMyRequest.setSuccessListener(new DelTaskMyRequest.DelTaskMySuccessListener() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG,  "DelMyTaskimpl onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onResult(result);
                    }
                    // Cancelling after relaying ends the request once it has answered, whether or
                    // not a listener was set.
                    delTaskMyRequest.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (delTaskMyRequest != null) {
                        delTaskMyRequest.cancel();
                    }
                }
            }
        });

        delTaskMyRequest.setErrorListener(new DelTaskMyRequest.DelTaskMyErrorListener() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG,  "DelMyTaskimpl onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onResult(result);
                    }
                    delTaskMyRequest.cancel();
                } catch (Exception e) {
                    // Reached when errorListener throws; the request is cancelled here because the
                    // cancel in the try was skipped.
                    Logger.log(TAG, e.toString());
                    if (delTaskMyRequest != null) {
                        delTaskMyRequest.cancel();
                    }
                }
            }
        });

        delTaskMyRequest.send();

    }

    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
