/*
 * Builds a fresh BankInfoLoader from the four constructor strings each time execute() runs,
 * attaches a success and a failure callback, then starts the fetch. Each callback logs what
 * arrived, hands it to the matching listener set on this object (if any), and cancels the loader.
 * The listeners are fields that are read only when a callback fires, not captured at execute(). So
 * replacing one affects any callback that has not yet run.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.GroupSettings;
import com.syvevel.request.BankInfoLoader;

public class AddCollectionComment implements GroupSettings {

    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Stored as given and passed straight to each new loader; no null or empty checks are made
     * here.
     */
    private String appId, userId, token, pageIndex;

    private String tag = "AddCollectionpl";


    public AddCollectionComment(String appId, String userId, String token, String pageIndex) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {

        // A new loader per call, so two execute() calls run two independent fetches; it is final
        // so the anonymous callbacks can cancel it.
        final BankInfoLoader bankInfoLoader = new BankInfoLoader(appId, userId, token, pageIndex);

        bankInfoLoader.setSuccessListener(new BankInfoLoader.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(tag, "GetBankInfopl onSuccess------------》model回调获取数据" + json);
                    // With no listener set, the JSON is only logged and then dropped.
                    if (successListener != null) {
                        successListener.onSuccess(json);
                    }
                    // Cancel after the result is handed on; if the listener throws, the catch logs
                    // it and cancels instead, so the exception never leaves onSuccess.
                    bankInfoLoader.cancelFetch();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());

                    if (bankInfoLoader != null) {
                        bankInfoLoader.cancelFetch();
                    }

                }
            }
        });


        // Register the error listeners
        bankInfoLoader.setFailureListener(new BankInfoLoader.FailureListener() {
            @Override
            public void onFailure(String errorCode) {
                try {
                    Logger.log(tag, "GetBankInfopl onError------------》model回调获取数据" + errorCode);
                    if (errorListener != null) {
                        // The error code is passed on unchanged; no retry is attempted.
                        errorListener.onError(errorCode);
                    }
                    bankInfoLoader.cancelFetch();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());

                    if (bankInfoLoader != null) {
                        bankInfoLoader.cancelFetch();
                    }

                }
            }
        });

        // Started only after both callbacks are attached, so even an immediate reply finds them in
        // place.
        bankInfoLoader.fetch();
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String errorCode);
    }
}
