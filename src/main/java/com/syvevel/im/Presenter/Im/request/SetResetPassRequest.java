/*
 * Runs the inner SetResetpassRequest once per execute() and relays its reply. execute() builds it
 * from the seven stored values in constructor order, wraps it in a SoftReference, attaches a
 * success and an error listener, then calls sendRequest(). Each listener logs the reply, forwards
 * it to the callback held here when set, and calls cancelRequest() afterwards.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetResetPassCommand;
import com.syvevel.request.SetResetpassRequest;
import com.log.Logger;

import java.lang.ref.SoftReference;

/**
 * Wraps com.syvevel.request.SetResetpassRequest, imported above, for SetResetPassCommand. The reply
 * is passed to the callbacks set here.
 */
public class SetResetPassRequest implements SetResetPassCommand {
    /**
     * The seven values are stored without checks and passed on in this order.
     */
    private String requestValue1;

    private String requestValue2;

    private String requestValue3;

    private String requestValue4;

    private String requestValue5;

    private String requestValue6;

    private String requestValue7;


    /**
     * Either callback may be null; the listeners read it when the reply arrives, not when
     * execute() runs.
     */
    private SetResetPassSuccessCallback successCallback;

    private SetResetPassErrorCallback errorCallback;

    private static final String logTag ="SetResetpassimpl";


    public void setSuccessCallback(final SetResetPassSuccessCallback callback)
    {
        this.successCallback = callback;
    }

    public void setErrorCallback(final SetResetPassErrorCallback callback)
    {
        this.errorCallback = callback;
    }

    public SetResetPassRequest(String requestValue1, String requestValue2, String requestValue3, String requestValue4, String requestValue5, String requestValue6, String requestValue7) {
        this.requestValue1 = requestValue1;
        this.requestValue2 = requestValue2;
        this.requestValue3 = requestValue3;
        this.requestValue4 = requestValue4;
        this.requestValue5 = requestValue5;
        this.requestValue6 = requestValue6;
        this.requestValue7 = requestValue7;
    }

    @Override
    public void execute() {
        // The new inner request is held by a local as well as through this SoftReference, and every
        // use below goes through the local.
        final SetResetpassRequest task = new SetResetpassRequest(requestValue1, requestValue2, requestValue3, requestValue4, requestValue5, requestValue6, requestValue7);
        SoftReference<SetResetpassRequest> request = new SoftReference<SetResetpassRequest>(task);
        // The SoftReference was just created and task still holds the object strongly, so get()
        // cannot return null here; the listeners are attached and the request sent on every
        // execute().
        if(request!=null&&request.get()!=null) {
            task.setSuccessListener(new SetResetpassRequest.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(logTag, "SetResetpassimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // cancelRequest() follows the callback; if the callback throws an
                        // Exception, the catch logs it, and because the captured SoftReference is
                        // non-null the check passes and it still cancels.
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (request != null)
                            task.cancelRequest();
                    }
                }
            });
            // Error replies go only to the error callback, unchanged.
            task.setErrorListener(new SetResetpassRequest.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {

                        Logger.log(logTag, "SetResetpassimpl onError------------》model回调获取数据" + result);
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

            // Sent only after both listeners are attached.
            task.sendRequest();

        }





    }

    /**
     * Set through setSuccessCallback and setErrorCallback; each receives the reply string exactly
     * as the inner request gave it.
     */
    public interface SetResetPassSuccessCallback {
        void onSuccess(final String result);
    }
    public interface SetResetPassErrorCallback {
        void onError(final String result);
    }
}
