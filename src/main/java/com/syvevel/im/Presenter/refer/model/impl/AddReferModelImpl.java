/*
 * Sends one add-referral request per load() call. It keeps the six values given at construction,
 * builds an AddRefCodeTask from them, wires the task's success and error listeners to the
 * callbacks set here, and sends the task. Each reply is logged and passed on if a callback is set,
 * and the task is then cancelled. The callbacks are read when a reply arrives, not when load()
 * runs.
 */
package com.syvevel.im.Presenter.refer.model.impl;

import com.log.Logger;
import com.syvevel.im.Presenter.refer.model.AddReferModel;
import com.syvevel.request.AddRefCodeTask;

public class AddReferModelImpl implements AddReferModel {
    public  interface SuccessCallback {
        void onSuccess(String result);
    }
    public interface ErrorCallback {
        void onError(String errorMsg);
    }
    /**
     * Optional; while it is null, success replies are only logged.
     */
    public void setSuccessCallback(SuccessCallback successCallback){
        this.successCallback=successCallback;
    }
    public void setErrorCallback(ErrorCallback errorCallback){
        this.errorCallback=errorCallback;
    }
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private  String tag="AddRefferCodeModelimpl";
    private String  userId;
    private String code;
    private String phone;
    private String name;
    private String remark;
    private String extra;

    public AddReferModelImpl(String userId, String code,String phone, String name, String remark, String extra) {
        this.userId = userId;
        this.code = code;
        this.phone=phone;
        this.name=name;
        this.remark=remark;
        this.extra=extra;
    }

    @Override
    public void load() {
        // Final so the anonymous listeners can cancel this same task after its reply.
        final AddRefCodeTask task = new AddRefCodeTask(userId,code,phone,name,remark,extra);
        task.setSuccessListener(new AddRefCodeTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.debug(tag,"onSuccess------------》model回调获取数据"+result);
                    if (successCallback!=null){
                        successCallback.onSuccess(result);}
                    // The task is cancelled after each reply, and the catch below cancels it as
                    // well, so a throwing callback still ends the task.
                    task.cancel();
                }catch (Exception e){
                    Logger.debug(tag,e.toString());
                    if (task!=null){
                        task.cancel();
                    }
                }
            }
        });
        task.setErrorListener(new AddRefCodeTask.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.debug(tag,"onError------------》model回调获取数据"+result);
                    // Unlike the presenter, the model passes on the whole error reply, leaving
                    // extraction of the message to the callback.
                    if (errorCallback!=null){
                        errorCallback.onError(result);
                    }
                    task.cancel();
                }catch (Exception e){
                    Logger.debug(tag,e.toString());
                    if (task!=null){
                        task.cancel();
                    }
                }
            }
        });
        task.send();
    }
}
