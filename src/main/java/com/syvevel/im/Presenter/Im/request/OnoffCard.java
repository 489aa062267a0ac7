/*
 * Sends one SetTaskPropertyRequest per execute() call, built from the six stored arguments in
 * constructor order. The success and error callbacks log the reply, forward it to this object's
 * listener when one is set, and cancel the request once the reply is handled. The listener fields
 * are read at reply time, so they may be set after execute() provided that happens before the
 * reply.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.OnoffCardCommand;
import com.syvevel.request.SetTaskPropertyRequest;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class OnoffCard implements OnoffCardCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private final static String tag = "OnoffCardimpl";

    /**
     * Passed unchanged and in this order to SetTaskPropertyRequest. No field is validated or
     * null-checked here.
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



    public OnoffCard(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg) {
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
        final SetTaskPropertyRequest task = new SetTaskPropertyRequest(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg
        );
        SoftReference<SetTaskPropertyRequest> reference = new SoftReference<SetTaskPropertyRequest>(task);
        if (reference!=null&&reference.get()!=null) {
            // The request's SuccessCallback and ErrorCallback are registered through
            // setSuccessListener and setErrorListener. Both are set before send() so the reply
            // finds them.
            task.setSuccessListener(new SetTaskPropertyRequest.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                        if (successListener!=null){
                            successListener.onSuccess(result);
                        }
                        // Cancel follows every reply: right after the listener returns, or from
                        // the catch when the listener throws. This keeps a caller's exception out
                        // of SetTaskPropertyRequest.
                        task.cancel();
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if (reference!=null){
                            task.cancel();
                        }
                    }
                }
            });
            task.setErrorListener(new SetTaskPropertyRequest.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                        if (errorListener!=null){
                            // The error text from the request is passed on as-is. With no
                            // errorListener set, the failure is only logged.
                            errorListener.onError(result);
                        }
                        task.cancel();
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if (reference!=null){
                            task.cancel();
                        }
                    }
                }
            });
            task.send();
        }

    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
