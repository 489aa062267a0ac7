/*
 * Runs one add-card-wifi request per execute() call. It builds an AddCardWifiTask from the nine
 * stored string arguments, attaches a success and a failure callback, and starts it. Each callback
 * logs the result, passes it to the matching listener on this object if one is set, and then
 * cancels the task after its reply. The listener fields are read when the reply arrives, so they
 * can be set or replaced after execute() as long as that happens before the reply. No handle to
 * the task is kept, so nothing here can stop it once it has started.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.AddCardWifiInfoCommand;
import com.syvevel.request.AddCardWifiTask;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class AddCardWifiInfo implements AddCardWifiInfoCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private final static String tag = "AddCardWifiInfoimpl";

    /**
     * The nine arguments go to AddCardWifiTask in this same order. The constructor stores them
     * unchanged and does not check them for null.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;
    private String seventhArg;
    private String eighthArg;
    private String ninthArg;



    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }



    public AddCardWifiInfo(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg, String seventhArg, String eighthArg, String ninthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.seventhArg = seventhArg;
        this.eighthArg = eighthArg;
        this.ninthArg = ninthArg;
    }

    @Override
    public void execute() {
        // The task is held strongly by a local as well as through this soft reference, so it
        // stays reachable for the check below and for the callbacks.
        final AddCardWifiTask task = new AddCardWifiTask(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg,seventhArg,eighthArg,ninthArg
        );
        SoftReference<AddCardWifiTask> reference = new SoftReference<AddCardWifiTask>(task);
        if (reference!=null&&reference.get()!=null) {
            // Both callbacks are registered before task.execute() below, so a reply that arrives
            // quickly still finds them in place.
            task.setOnSuccessListener(new AddCardWifiTask.OnSuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                        if (successListener!=null){
                            successListener.onSuccess(result);
                        }
                        // Cancel runs once per reply: here after the listener returns, or in the
                        // catch below when the listener throws. An exception from the caller's
                        // listener is logged there and not passed back into the task.
                        task.cancel();
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if (reference!=null){
                            task.cancel();
                        }
                    }
                }
            });
            task.setOnFailureListener(new AddCardWifiTask.OnFailureListener() {
                @Override
                public void onFailure(String result) {
                    try {
                        Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                        if (errorListener!=null){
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
            task.execute();
        }

    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
