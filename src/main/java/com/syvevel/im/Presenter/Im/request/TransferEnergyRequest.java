/*
 * Runs com.syvevel.energy.TransferEnergyRequest once per execute() and relays its reply. execute()
 * builds it from the nine stored values, attaches two listeners whose methods are both named
 * onResult, and calls startRequest(). The success-side listener forwards to onSuccess and the
 * error-side one to onError; each logs first and calls cancelRequest() after the callback.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.TransferEnergyCommand;
import com.log.Logger;

import java.lang.ref.SoftReference;

/**
 * Wraps com.syvevel.energy.TransferEnergyRequest for TransferEnergyCommand. The nine values pass
 * through unchanged.
 */
public class TransferEnergyRequest implements TransferEnergyCommand {
    /**
     * None of the nine values is parsed or checked here, and energyAmt stays a string; execute()
     * passes them in the order type, userId, rcverId, energyAmt, payPass, remark, userInfo,
     * reservedField, url.
     */
    private String type;
    private String userId;
    private String rcverId;
    private String energyAmt;
    private String payPass;
    private String remark;
    private String userInfo;
    private String reservedField;
    private String url;

    /**
     * Either may be null, leaving that kind of reply only logged; both are read at reply time.
     */
    private TransferEnergySuccessCallback successCallback;
    private TransferEnergyErrorCallback errorCallback;

    private static final String logTag = "TransferEnergyimpl";

    public void setSuccessCallback(final TransferEnergySuccessCallback callback)
    {
        this.successCallback = callback;
    }

    public void setErrorCallback(final TransferEnergyErrorCallback callback)
    {
        this.errorCallback = callback;
    }

    public TransferEnergyRequest(String type, String userId, String rcverId, String energyAmt, String payPass, String remark, String userInfo, String reservedField, String url) {
        this.type = type;
        this.userId = userId;
        this.rcverId = rcverId;
        this.energyAmt = energyAmt;
        this.payPass = payPass;
        this.remark = remark;
        this.userInfo = userInfo;
        this.reservedField = reservedField;
        this.url = url;
    }

    @Override
    public void execute() {
        // The inner request is held by a local as well as through the SoftReference, and each use
        // below goes through the local.
        final com.syvevel.energy.TransferEnergyRequest task = new com.syvevel.energy.TransferEnergyRequest(type, userId, rcverId, energyAmt, payPass, remark, userInfo, reservedField, url);
        SoftReference<com.syvevel.energy.TransferEnergyRequest> request = new SoftReference<com.syvevel.energy.TransferEnergyRequest>(task);
        // task still holds the object strongly and the reference was just made, so get() cannot
        // return null here and the listeners are attached and the request started on every
        // execute().
        if(request!=null&&request.get()!=null) {
            // The inner success interface delivers through onResult, which is passed on as
            // onSuccess; cancelRequest() follows, or runs from the catch if the callback throws an
            // Exception.
            task.setSuccessCallback(new com.syvevel.energy.TransferEnergyRequest.TransferSuccessCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(logTag, "TransferEnergyimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (request != null)
                            task.cancelRequest();
                    }
                }
            });
            // Which interface's onResult fires decides the route: this one, on the error
            // interface, goes only to onError with the string unchanged.
            task.setErrorCallback(new com.syvevel.energy.TransferEnergyRequest.TransferErrorCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(logTag, "TransferEnergyimpl onError------------》model回调获取数据" + result);
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (request != null)
                            task.cancelRequest();
                    }
                }
            });
            // Started only after both callbacks are attached.
            task.startRequest();

        }





    }

    public interface TransferEnergySuccessCallback {
        void onSuccess(final String result);
    }

    public interface TransferEnergyErrorCallback {
        void onError(final String result);
    }
}
