/*
 * Sends a group-rename request through ModifyGroupNameTask and keeps the running task in the
 * request field so that stop() can cancel it. start() builds the task from the six stored
 * arguments, registers success and error callbacks that forward to this object's listeners, and
 * sends it. Each callback clears the field in its finally block, but only if the field still
 * points at the task that callback belongs to.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.ModifyGroupNameCommand;
import com.syvevel.request.ModifyGroupNameTask;
import com.log.Logger;

public class ModifyGroupName implements ModifyGroupNameCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String tag = "ModifyGroupNamepl";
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

    /**
     * Holds the task from the latest start() until its reply arrives or stop() is called. It is
     * null when nothing is pending.
     */
    private ModifyGroupNameTask request;

    public ModifyGroupName(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
    }

    @Override
    public void start() {
        request = new ModifyGroupNameTask(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg
        );
        // The local copy lets each callback tell whether request still refers to its own task.
        // start() does not cancel an earlier request, so after a second start() the first task's
        // reply still reaches the listeners, but its finally block leaves the newer request
        // untouched.
        final ModifyGroupNameTask task = request;
        request.setSuccessCallback(new ModifyGroupNameTask.SuccessCallback() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(tag,tag+" onSuccess------------》model回调获取数据"+result);
                    if (successListener!=null){
                        successListener.onSuccess(result);
                    }
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                }finally {
                    if (request!=null && request==task){
                        request.cancel();
                        request = null;
                    }
                }
            }
        });
        request.setErrorCallback(new ModifyGroupNameTask.ErrorCallback() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(tag,tag+" onError------------》model回调获取数据"+result);
                    if (errorListener!=null){
                        errorListener.onError(result);
                    }
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                }finally {
                    if (request!=null && request==task){
                        request.cancel();
                        request = null;
                    }
                }
            }
        });
        request.send();
    }

    @Override
    public void stop() {
        // Does nothing when no request is pending. If the cancelled task still calls back, its
        // finally block finds request null and does no further cleanup.
        if (request!=null){
            request.cancel();
            request = null;
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
