/*
 * execute() builds the request, attaches a success and a failure callback, and starts it with
 * sendRequest(). Each callback logs the reply, forwards it to this object's listener when one is
 * set, and then calls cancelRequest(). The fully qualified name is needed because the request
 * class has the same simple name as this class.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.ResetPayPasswordCommand;
import com.log.Logger;

import java.lang.ref.SoftReference;

/**
 * Wraps one com.syvevel.request.ResetPayPassword built from the six stored arguments. Its success or failure
 * result goes to the listeners set here.
 */
public class ResetPayPassword implements ResetPayPasswordCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private final static String tag = "ResetPayPasswordimpl";

    /**
     * Passed to the request in this order on every execute(). Two calls send two separate requests
     * with the same values.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;



    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }



    public ResetPayPassword(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
    }

    @Override
    public void execute() {
        // The request is held strongly by a local as well as through this soft reference, so it
        // stays reachable for the check below and for the callbacks.
        final com.syvevel.request.ResetPayPassword task = new com.syvevel.request.ResetPayPassword(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg
        );
        SoftReference<com.syvevel.request.ResetPayPassword> reference = new SoftReference<com.syvevel.request.ResetPayPassword>(task);
        if (reference!=null&&reference.get()!=null) {
            // Both callbacks are registered before sendRequest(), so a quick reply still reaches
            // them.
            task.setSuccessCallback(new com.syvevel.request.ResetPayPassword.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                        if (successListener!=null){
                            successListener.onSuccess(result);
                        }
                        // Runs after the listener returns. If the listener throws, the catch logs
                        // the exception and calls cancelRequest() there instead.
                        task.cancelRequest();
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if (reference!=null){
                            task.cancelRequest();
                        }
                    }
                }
            });
            task.setFailureCallback(new com.syvevel.request.ResetPayPassword.FailureCallback() {
                @Override
                public void onFailure(String result) {
                    try {
                        Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                        // The listener fields are read only when a reply arrives, so setting
                        // errorListener after execute() still takes effect if it happens before
                        // the reply. With no listener set, the failure is only logged.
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
            task.sendRequest();
        }

    }

    /**
     * Callers implement these two interfaces to receive the reply text. They are separate from the
     * callback types of com.syvevel.request.ResetPayPassword.
     */
    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
