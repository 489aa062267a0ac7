/*
 * Fetches an address for an account and coin code and hands the content string to a weakly held
 * view. execute() starts the request and attaches success and error callbacks, which skip the view
 * once it has been collected. release() stops the request and clears requestRef, after which
 * execute() does nothing.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetCoinAddressCommand;
import com.syvevel.im.Presenter.callback.impl.GetCoinAddressImpl;
import com.syvevel.im.Presenter.view.GetCoinAddressCallback;
import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so this presenter does not keep it alive; the request is kept strongly.
 * A late result for a collected view is dropped.
 */
public class GetCoinAddressPresenter {
    private WeakReference<GetCoinAddressCommand> requestRef;
    /**
     * Strong field, so requestRef.get() stays non-null until requestRef itself is cleared.
     */
    private GetCoinAddressCommand model;
    private WeakReference<GetCoinAddressCallback> viewRef;

    private String tag = "GetCoinAddressPresenter";

    public GetCoinAddressPresenter(GetCoinAddressCallback view, String account_id, String coin_code) {
        viewRef = new WeakReference<GetCoinAddressCallback>(view);

        this.model = new GetCoinAddressImpl(account_id,coin_code);
        // All later access goes through this weak reference; setting it to null in release() is
        // what disables the presenter.
        this.requestRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // Does nothing after release().
            if (requestRef != null && requestRef.get() != null) {
                // The same instance is then cast to GetCoinAddressImpl to set its callbacks, so
                // the model must be that class.
                requestRef.get().start();

                ((GetCoinAddressImpl) requestRef.get()).setSuccessCallback(new GetCoinAddressImpl.CoinAddressSuccessListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSuccess(content);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((GetCoinAddressImpl) requestRef.get()).setErrorCallback(new GetCoinAddressImpl.CoinAddressErrorListener() {
                    @Override
                    public void onError(String msg) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                // Skipped when the view has been collected; the error message is
                                // then dropped.
                                viewRef.get().onError(msg);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Logs exceptions from start() or the casts; the view gets no callback for them.
            Logger.log(tag,e.toString());
        }
    }

    /**
     * Calls stop() at most once, then clears the reference. Repeated release() calls and any
     * later execute() do nothing.
     */
    public void release() {
        if (requestRef != null && requestRef.get() != null){
            requestRef.get().stop();
            requestRef = null;
        }
    }
}
