/*
 * Sends one ManualAdSurfRequest per execute() call, built from the four stored string arguments in
 * constructor order. The success and failure callbacks each log the reply, pass it to the listener
 * on this object when one is present, and then call cancelRequest() to finish the request after
 * its reply. The listener fields are read only when a reply comes in, so setting them after
 * execute() still takes effect if it happens before that reply. No reference to the request
 * outlives execute(), so the caller cannot cancel it early.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.request.async.ManualAdSurfRequest;
import com.syvevel.im.Presenter.Im.action.ManualAdSurfUrlCommand;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class ManualAdSurfUrl implements ManualAdSurfUrlCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private final static String tag = "ManualAdSurfUrlimpl";
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }



    public ManualAdSurfUrl(String firstArg, String secondArg, String thirdArg, String fourthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public void execute() {
        // The request is held strongly by a local as well as through this soft reference, so it
        // stays reachable for the check below and for the callbacks.
        final ManualAdSurfRequest task = new ManualAdSurfRequest(firstArg,secondArg,thirdArg,fourthArg
        );
        SoftReference<ManualAdSurfRequest> reference = new SoftReference<ManualAdSurfRequest>(task);
        if (reference!=null&&reference.get()!=null) {
            // Both callbacks are attached before startRequest(), so no reply can arrive before
            // they are registered.
            task.setSuccessListener(new ManualAdSurfRequest.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                        if (successListener!=null){
                            successListener.onSuccess(result);
                        }
                        // If the listener throws, this line is skipped and the catch block logs
                        // the exception and calls cancelRequest() instead. Either way the request
                        // is cancelled after the reply.
                        task.cancelRequest();
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if (reference!=null){
                            task.cancelRequest();
                        }
                    }

                }
            });
            task.setFailureListener(new ManualAdSurfRequest.FailureListener() {
                @Override
                public void onFailure(String result) {
                    try {
                        // The failure text reaches the error listener as the same String that the
                        // request reported.
                        Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                        if (errorListener!=null){
                            errorListener.onError(result);
                        }
                        task.cancelRequest();
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if (reference!=null){
                            task.cancelRequest();
                        }
                    }

                }
            });
            task.startRequest();
        }

    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
