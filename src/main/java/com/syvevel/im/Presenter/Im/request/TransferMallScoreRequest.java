/*
 * Runs one MallScoreTransfer per execute() and relays its reply. execute() builds the transfer
 * from the eight stored values in constructor order, wraps it in a SoftReference, attaches a
 * success and an error listener, and calls start(). Each listener logs the reply, forwards the
 * string to the callback held here when set, then calls cancel().
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.TransferMallScoreCommand;
import com.syvevel.mall.MallScoreTransfer;
import com.log.Logger;

import java.lang.ref.SoftReference;

/**
 * Wraps MallScoreTransfer for TransferMallScoreCommand. The eight values pass through unchanged.
 */
public class TransferMallScoreRequest implements TransferMallScoreCommand {
    /**
     * Stored without checks; their order here is the order MallScoreTransfer receives them.
     */
    private String requestValue1;

    private String requestValue2;

    private String requestValue3;

    private String requestValue4;

    private String requestValue5;

    private String requestValue6;

    private String requestValue7;

    private String requestValue8;


    /**
     * Either may be null, leaving that kind of reply only logged; the listeners read these fields
     * when the reply arrives.
     */
    private TransferMallScoreSuccessCallback successCallback;

    private TransferMallScoreErrorCallback errorCallback;

    private static final String logTag = "TransferMallScoreimpl";


    public void setSuccessCallback(final TransferMallScoreSuccessCallback callback)
    {
        this.successCallback = callback;
    }

    public void setErrorCallback(final TransferMallScoreErrorCallback callback)
    {
        this.errorCallback = callback;
    }

    public TransferMallScoreRequest(String requestValue1, String requestValue2, String requestValue3, String requestValue4, String requestValue5, String requestValue6, String requestValue7, String requestValue8) {
        this.requestValue1 = requestValue1;
        this.requestValue2 = requestValue2;
        this.requestValue3 = requestValue3;
        this.requestValue4 = requestValue4;
        this.requestValue5 = requestValue5;
        this.requestValue6 = requestValue6;
        this.requestValue7 = requestValue7;
        this.requestValue8 = requestValue8;
    }

    @Override
    public void execute() {
        // The transfer object is held by a local as well as through the SoftReference, and every
        // use goes through the local.
        final MallScoreTransfer task = new MallScoreTransfer(requestValue1, requestValue2, requestValue3, requestValue4, requestValue5, requestValue6, requestValue7, requestValue8);
        SoftReference<MallScoreTransfer> request = new SoftReference<MallScoreTransfer>(task);
        // task still holds the object strongly and the reference was just made, so get() cannot
        // return null here and the block runs on every execute().
        if(request!=null&&request.get()!=null) {
            task.setSuccessListener(new MallScoreTransfer.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(logTag, "TransferMallScoreimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // cancel() follows the callback; if the callback throws an Exception, the
                        // catch logs it and, since the captured reference is non-null, still calls
                        // cancel(), so the transfer is cancelled on both paths.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (request != null)
                            task.cancel();
                    }
                }
            });
            // Error replies go only to the error callback, with the string unchanged.
            task.setErrorListener(new MallScoreTransfer.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(logTag, "TransferMallScoreimpl onError------------》model回调获取数据" + result);
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (request != null)
                            task.cancel();
                    }
                }
            });
            // start() comes last, after both listeners are attached.
            task.start();

        }





    }

    /**
     * Set through setSuccessCallback and setErrorCallback; each receives the reply string as
     * MallScoreTransfer gave it.
     */
    public interface TransferMallScoreSuccessCallback {
        void onSuccess(final String result);
    }

    public interface TransferMallScoreErrorCallback {
        void onError(final String result);
    }
}
