/*
 * Loads auth info for a username, coin name, address and page number and reports it to a weakly
 * held view through onAuthInfoLoaded or onAuthInfoFailed. execute() starts the request and
 * attaches both listeners, and each listener clears requestRef in a finally block. release() stops
 * the request only while requestRef is still set.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetAuthInfoCommand;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import java.lang.ref.WeakReference;

/**
 * Holds the view weakly and the request until release(). The request reference is dropped after
 * the first success or error.
 */
public class GetAuthInfoPresenter {
    private String tag = "GetAuthInfoPresenter";
    private WeakReference<GetAuthInfoCommand> requestRef;
    /**
     * Strong field that keeps the request alive even after requestRef is cleared; only the weak
     * reference is ever set to null.
     */
    private GetAuthInfoCommand model;
    private WeakReference<GetAuthInfoCallback> viewRef;

    public GetAuthInfoPresenter(GetAuthInfoCallback view, String username, String coinname, String addr, String pageNum) {
        viewRef = new WeakReference<>(view);

        this.model = new com.syvevel.im.Presenter.request.GetAuthInfoPresenter(username, coinname, addr, pageNum);
        // A null requestRef shows that a result came or release() ran; execute() and release()
        // both test it.
        this.requestRef = new WeakReference<>(this.model);
    }

    /**
     * Has no surrounding try. An exception from start() or from the casts therefore reaches
     * the caller, unlike in the sibling presenters.
     */
    public void execute() {
        if (requestRef != null && requestRef.get() != null) {
            requestRef.get().start();

            ((com.syvevel.im.Presenter.request.GetAuthInfoPresenter) requestRef.get()).setSuccessListener(new com.syvevel.im.Presenter.request.GetAuthInfoPresenter.GetAuthInfoSuccessListener() {
                @Override
                public void onSuccess(String jsondata) {
                    try {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onAuthInfoLoaded(jsondata);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        // Runs even when the view is gone or throws, so a release() after a
                        // success will not call stop().
                        if (requestRef != null) {
                            requestRef = null;
                        }
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.GetAuthInfoPresenter) requestRef.get()).setErrorListener(new com.syvevel.im.Presenter.request.GetAuthInfoPresenter.GetAuthInfoErrorListener() {
                @Override
                public void onError(String error) {
                    try {
                        // The message field is read only for this log line. If the lookup throws,
                        // the catch logs it and onAuthInfoFailed is not called, but the finally
                        // still clears requestRef.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getValue(error, "message"));
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onAuthInfoFailed(error);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        if (requestRef != null) {
                            requestRef = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls stop() only if no result has arrived yet and release() has not run.
     */
    public void release() {
        if (requestRef != null && requestRef.get() != null){
            requestRef.get().stop();
            requestRef = null;
        }
    }
}
