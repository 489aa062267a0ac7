/*
 * Fetches an assure list for an account, deal token and device id and hands the raw content string
 * to a weakly held view. execute() starts the request and attaches success and error callbacks;
 * each checks that the view is still reachable before calling it. release() stops the request and
 * clears requestRef, which turns off execute() and any further release().
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetAssureListCommand;
import com.syvevel.im.Presenter.callback.impl.GetAssureListImpl;
import com.syvevel.im.Presenter.view.GetAssureListCallback;
import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so it is not kept alive here; the request is kept strongly. A result
 * arriving after the view is collected is dropped.
 */
public class GetAssureListPresenter {
    private WeakReference<GetAssureListCommand> requestRef;
    /**
     * Strong field that keeps requestRef.get() from returning null, so the request lives as long
     * as this presenter.
     */
    private GetAssureListCommand model;
    private WeakReference<GetAssureListCallback> viewRef;

    /**
     * Static tag shared by all instances for log output.
     */
    private static final String TAG = "GetAssureListPresenter";

    public GetAssureListPresenter(GetAssureListCallback view, String account_id, String deal_token, String device_id) {
        viewRef = new WeakReference<GetAssureListCallback>(view);

        this.model = new GetAssureListImpl(account_id,deal_token,device_id);
        // execute() and release() both go through this weak reference, so setting it to null is
        // how release() disables them.
        this.requestRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // Does nothing once release() has run.
            if (requestRef != null && requestRef.get() != null) {
                requestRef.get().start();

                ((GetAssureListImpl) requestRef.get()).setSuccessCallback(new GetAssureListImpl.AssureListSuccessListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            // A null viewRef.get() means the view was collected; the content is
                            // then dropped without logging.
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSuccess(content);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                ((GetAssureListImpl) requestRef.get()).setErrorCallback(new GetAssureListImpl.AssureListErrorListener() {
                    @Override
                    public void onError(String msg) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onError(msg);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Logs exceptions from start() or the casts; the view hears nothing in that case.
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Calls stop() at most once, because the reference is cleared afterwards. After that,
     * both release() and execute() do nothing.
     */
    public void release() {
        if (requestRef != null && requestRef.get() != null){
            requestRef.get().stop();
            requestRef = null;
        }
    }
}
