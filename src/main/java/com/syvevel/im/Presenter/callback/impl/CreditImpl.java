/*
 * Keeps the six constructor values and reuses them on every execute, so repeated calls send
 * identical requests. The two listeners are fields read only when a reply arrives. Each reply,
 * success or error, is logged, handed on and then cancels the task that produced it; no other code
 * here cancels a task.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.CreditCommand;
import com.syvevel.request.LoadImageTask;
import com.log.Logger;

/**
 * Sends one LoadImageTask per execute call and passes the raw reply string to the matching
 * listener.
 */
public class CreditImpl implements CreditCommand{


    private String TAG = "Creditimpl";

    private String fromId;
    private String toId;
    private String msgId;
    private String token;
    private String device;
    private String version;

    public CreditImpl(String fromId, String toId, String msgId, String token, String device, String version){
        this.fromId = fromId;
        this.toId = toId;
        this.msgId = msgId;
        this.token = token;
        this.device = device;
        this.version = version;
    }

    /**
     * Either may be null; a reply with no listener set is logged and dropped.
     */
    private CreditSuccessListener successListener;
    private CreditErrorListener errorListener;

    public interface CreditSuccessListener {
        void onSuccess(String result);
    }
    public interface CreditErrorListener {
        void onError(String result);
    }


    public void setSuccessListener(CreditSuccessListener listener){
        successListener = listener;
    }

    public void setErrorListener(CreditErrorListener listener){
        errorListener = listener;
    }
    @Override
    public void execute() {
        // The task is local, so nothing outside execute can cancel it. Each call sends an
        // independent task.
        final LoadImageTask task = new LoadImageTask(fromId,toId,msgId,token,device,version);
        task.setSuccessCallback(new LoadImageTask.SuccessCallback() {
            @Override
            public void onResult(String strResult) {
                try {
                    // The raw reply is logged in full before the listener sees it.
                    Logger.log(TAG,"onSuccess------------》model回调获取数据"+strResult);
                    if (successListener != null) {
                        successListener.onSuccess(strResult);
                    }
                    // Cancelled only after the listener returns, so the listener sees the result
                    // first; if it throws, the catch below cancels instead.
                    task.cancel();
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (task != null) { task.cancel(); }
                }
            }
        });

        task.setErrorCallback(new LoadImageTask.ErrorCallback() {
            @Override
            public void onResult(String strResult) {
                try {
                    Logger.log(TAG,"onError------------》model回调获取数据"+strResult);
                    if (errorListener != null) {
                        errorListener.onError(strResult);
                    }
                    task.cancel();
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (task != null) { task.cancel(); }
                }
            }
        });

        // Sent only after both callbacks are attached, so each is in place for any reply.
        task.send();
    }

}
