/*
 * Sends one PromoteVipTask per execute() call, built from the seven stored string arguments in
 * constructor order. The task's success and error listeners log the reply, forward it to the
 * listener on this object if one is set, and then cancel the task. After execute() returns, only
 * the task's own callbacks refer to it, so it cannot be cancelled from outside before it replies.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.PromoteVipCommand;
import com.syvevel.request.PromoteVipTask;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class PromoteVip implements PromoteVipCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private final static String tag = "PromoteVipimpl";

    /**
     * Stored by the constructor and read again on every execute(). Calling execute() twice sends
     * two independent tasks with the same arguments.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;
    private String seventhArg;



    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }



    public PromoteVip(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg, String seventhArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.seventhArg = seventhArg;
    }

    @Override
    public void execute() {
        // The task is held strongly by a local as well as through this soft reference, so it stays
        // reachable for the check below and for the callbacks.
        final PromoteVipTask task = new PromoteVipTask(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg,seventhArg
        );
        SoftReference<PromoteVipTask> reference = new SoftReference<PromoteVipTask>(task);
        if (reference!=null&&reference.get()!=null) {
            // Registering both listeners before send() means an immediate reply is not lost.
            task.setSuccessListener(new PromoteVipTask.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                        if (successListener!=null){
                            successListener.onSuccess(result);
                        }
                        // If the caller's listener throws, this cancel is skipped and the catch
                        // block logs the exception and cancels instead.
                        task.cancel();
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if (reference!=null){
                            task.cancel();
                        }
                    }
                }
            });
            task.setErrorListener(new PromoteVipTask.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                        // With no errorListener set, a failure shows up only in the log line
                        // above.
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
