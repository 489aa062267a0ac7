/*
 * Sends a verify-code check built from six strings and reports the outcome to a weakly held view.
 * execute() starts the request and registers listeners that call onVerifyCodeChecked or
 * onCheckVerifyCodeFailed, each only while the view is still reachable. release() stops a request
 * that has had no answer. Because the finally blocks in both listeners clear requestRef, a later
 * release() does not call stop() on a finished request.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.CheckVerifyCodeCommand;
import com.syvevel.im.Presenter.view.CheckVerifyCodeCallback;
import java.lang.ref.WeakReference;

/**
 * Holds the view weakly and the request through a weak reference backed by a strong field. The
 * weak request reference is dropped after the first result,
 * whether success or error.
 */
public class CheckVerifyCodePresenter {
    private String tag = "CheckVerifyCodePres";
    private WeakReference<CheckVerifyCodeCallback> viewRef;
    private WeakReference<CheckVerifyCodeCommand> requestRef;
    /**
     * Strong field that keeps the request from being collected, so requestRef.get() stays non-null
     * until requestRef itself is set to null.
     */
    private CheckVerifyCodeCommand request;

    public CheckVerifyCodePresenter(CheckVerifyCodeCallback view, String login, String register_id, String stranger, String friend, String group, String region) {
        viewRef = new WeakReference<>(view);

        this.request = new com.syvevel.im.Presenter.request.CheckVerifyCodePresenter(login, register_id, stranger, friend, group, region);
        // execute() and release() test requestRef, not request; clearing it marks the request as
        // finished or released.
        this.requestRef = new WeakReference<>(request);
    }

    public void execute() {
        try {
            if (requestRef != null && requestRef.get() != null) {
                requestRef.get().start();

                ((com.syvevel.im.Presenter.request.CheckVerifyCodePresenter) requestRef.get()).setSuccessListener(new com.syvevel.im.Presenter.request.CheckVerifyCodePresenter.CheckVerifyCodeSuccessListener() {
                    @Override
                    public void onSuccess(String jsondata) {
                        try {
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onVerifyCodeChecked(jsondata);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        } finally {
                            // Runs even if the view call throws, so a success ends the presenter's
                            // use of the request. The null check makes a repeated clear harmless.
                            if (requestRef != null) {
                                requestRef = null;
                            }
                        }
                    }
                });
                ((com.syvevel.im.Presenter.request.CheckVerifyCodePresenter) requestRef.get()).setErrorListener(new com.syvevel.im.Presenter.request.CheckVerifyCodePresenter.CheckVerifyCodeErrorListener() {
                    @Override
                    public void onError(String error) {
                        try {
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onCheckVerifyCodeFailed(error);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        } finally {
                            // Same clearing as on success, so after an error release() will not
                            // call stop().
                            if (requestRef != null) {
                                requestRef = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches exceptions from start() or the casts and logs them; the view is not notified
            // in that case.
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Calls stop() only while no result has arrived and the request is still reachable. Once
     * it has run, execute() does nothing.
     */
    public void release() {
        if (requestRef != null && requestRef.get() != null) {
            requestRef.get().stop();
            requestRef = null;
        }
    }
}
