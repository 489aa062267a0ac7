/*
 * Turns the add-collection command into a single AddCollectionTask call and relays its reply. The
 * constructor only stores eleven strings; execute() builds a fresh task from them, attaches a
 * success and an error listener, and sends it. Each listener logs the reply, hands the same string
 * to the matching callback held here if one is set, and then cancels the task. The listeners read
 * the callback fields when the reply arrives, so a callback set after execute() but before the
 * reply is still used, and a null one means the reply is only logged.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.AddCollectionCommand;
import com.syvevel.request.AddCollectionTask;
import com.log.Logger;

/**
 * Wraps AddCollectionTask for AddCollectionCommand and passes its reply to the callbacks set here.
 */
public class AddCollectionRequest implements AddCollectionCommand {
    /**
     * None of the eleven values is read or checked in this class; execute() passes them to
     * AddCollectionTask in constructor order, so their positions must match what the task expects.
     */
    private String requestValue1;
    private String requestValue2;
    private String requestValue3;

    private String requestValue4;

    private String requestValue5;

    private String requestValue6;

    private String requestValue7;

    private String requestValue8;

    private String requestValue9;

    private String requestValue10;

    private String requestValue11;


    /**
     * Both may stay null; the listeners check them at reply time, not when execute() runs.
     */
    private AddCollectionSuccessCallback successCallback;
    private AddCollectionErrorCallback errorCallback;

    private String logTag = "AddCollectionimpl";

    public AddCollectionRequest(String requestValue1, String requestValue2, String requestValue3, String requestValue4, String requestValue5, String requestValue6, String requestValue7, String requestValue8, String requestValue9, String requestValue10, String requestValue11) {
        this.requestValue1 = requestValue1;
        this.requestValue2 = requestValue2;
        this.requestValue3 = requestValue3;
        this.requestValue4 = requestValue4;
        this.requestValue5 = requestValue5;
        this.requestValue6 = requestValue6;
        this.requestValue7 = requestValue7;
        this.requestValue8 = requestValue8;
        this.requestValue9 = requestValue9;
        this.requestValue10 = requestValue10;
        this.requestValue11 = requestValue11;
    }


    public interface AddCollectionSuccessCallback {
        void onSuccess(String result);
    }

    public void setSuccessCallback(AddCollectionSuccessCallback callback) {
        this.successCallback = callback;
    }


    public interface AddCollectionErrorCallback {
        void onError(String result);
    }

    public void setErrorCallback(AddCollectionErrorCallback callback) {
        this.errorCallback = callback;
    }




            @Override
            public void execute() {

                // A new task is created on each execute(), so two calls send two separate
                // requests, each with its own listeners.
                final AddCollectionTask request =
                        new AddCollectionTask(requestValue1, requestValue2, requestValue3, requestValue4, requestValue5, requestValue6, requestValue7,requestValue8,requestValue9,requestValue10,requestValue11);

                request.setSuccessListener(new AddCollectionTask.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(logTag, "AddCollectionpl onSuccess------------》model回调获取数据" + result);
                            if (successCallback != null) {
                                successCallback.onSuccess(result);
                            }
                            // Cancel runs after the callback returns; if the callback throws an
                            // Exception, the catch logs it and cancels, so the task is cancelled
                            // either way and the exception goes no further than this listener.
                            request.cancel();
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            if(request!=null)
                                request.cancel();
                        }
                    }
                });
                request.setErrorListener(new AddCollectionTask.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {

                            Logger.log(logTag, "AddCollectionpl onError------------》model回调获取数据" + result);
                            if (errorCallback != null) {
                                errorCallback.onError(result);
                            }
                            request.cancel();
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            if(request!=null)
                                request.cancel();
                        }
                    }
                });

                // Both listeners are attached before sending, so they are in place for whichever
                // reply comes back.
                request.send();




    }
}
