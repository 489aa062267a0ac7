/*
 * Runs the inner SetSignRequest once per execute() and relays its reply. execute() builds it from
 * the five stored arguments in constructor order, attaches a success and an error listener, and
 * calls send(). Each listener logs the reply, forwards it to the callback held here when set, then
 * calls cancel().
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetSignCommand;
import com.log.Logger;

import java.lang.ref.SoftReference;

/**
 * Wraps com.syvevel.request.SetSignRequest for SetSignCommand and passes its reply to the
 * callbacks set here.
 */
public class SetSignRequest implements SetSignCommand {
    /**
     * Stored without checks and passed on in declaration order.
     */
    private String requestArg1;

    private String requestArg2;

    private String requestArg3;

    private String requestArg4;

    private String requestArg5;


    /**
     * Either may be null, leaving that kind of reply only logged; the listeners read these fields
     * at reply time.
     */
    private SetSignSuccessCallback successCallback;

    private SetSignErrorCallback errorCallback;


    private static final String logTag = "SetSignimpl";


    public void setSuccessCallback(final SetSignSuccessCallback callback)
    {
        this.successCallback = callback;
    }

    public void setErrorCallback(final SetSignErrorCallback callback)
    {
        this.errorCallback = callback;
    }

    public SetSignRequest(String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5) {
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
    }

    @Override
    public void execute() {
        // The type is fully qualified because this class has the same simple name. The inner
        // request is held by a local as well as through the SoftReference, and each use goes
        // through the local.
        final com.syvevel.request.SetSignRequest task = new com.syvevel.request.SetSignRequest(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5);
        SoftReference<com.syvevel.request.SetSignRequest> request = new SoftReference<com.syvevel.request.SetSignRequest>(task);
        // task still holds the object strongly and the reference was just made, so get() cannot
        // return null here and the block runs on every execute().
        if(request!=null&&request.get()!=null) {
            task.setSuccessListener(new com.syvevel.request.SetSignRequest.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(logTag, "SetSignimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // cancel() follows the callback; if the callback throws an Exception, the
                        // catch logs it and, since the captured reference is non-null, still calls
                        // cancel().
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (request != null)
                            task.cancel();
                    }
                }
            });
            // Error replies go only to the error callback, with the string unchanged.
            task.setErrorListener(new com.syvevel.request.SetSignRequest.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {

                        Logger.log(logTag, "SetSignimpl onError------------》model回调获取数据" + result);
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
            // send() comes last, after both listeners are attached.
            task.send();

        }





    }

    /**
     * Set through setSuccessCallback and setErrorCallback; each gets the reply string as the inner
     * request gave it.
     */
    public interface SetSignSuccessCallback {
        void onSuccess(final String result);
    }
    public interface SetSignErrorCallback {
        void onError(final String result);
    }
}
