package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.ChangeCoinbagStatusCommand;
import com.syvevel.im.Presenter.callback.impl.ChangeCoinbagStatusImpl;
import com.syvevel.im.Presenter.view.ChangeCoinbagStatusCallback;
import java.lang.ref.WeakReference;

/**
 * Holds the view only weakly, so this presenter does not keep it alive; the request is kept
 * strongly. A result that arrives after the view is collected is dropped.
 */
public class ChangeCoinbagStatusPresenter {
    private WeakReference<ChangeCoinbagStatusCommand> requestRef;
    private ChangeCoinbagStatusCommand model;
    private WeakReference<ChangeCoinbagStatusCallback> viewRef;
    /**
     * This tag is spelled differently from the class name, so log filters must use this exact
     * string.
     */
    private String tag = "ChageCoinbagStatusPresenter";

    public ChangeCoinbagStatusPresenter(ChangeCoinbagStatusCallback view, String account_id, String status) {
        viewRef = new WeakReference<>(view);

        this.model = new ChangeCoinbagStatusImpl(account_id, status);
        this.requestRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // Does nothing once release() has run.
            if (requestRef != null && requestRef.get() != null) {
                requestRef.get().start();

                ((ChangeCoinbagStatusImpl) requestRef.get()).setSuccessCallback(new ChangeCoinbagStatusImpl.CoinbagSuccessListener() {
                    @Override
                    public void onSuccess(String msg) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSuccess(msg);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((ChangeCoinbagStatusImpl) requestRef.get()).setErrorCallback(new ChangeCoinbagStatusImpl.CoinbagListener() {
                    @Override
                    public void onError(String msg) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onError(msg);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(tag,e.toString());
        }
    }

    /**
     * Calls stop() at most once. Clearing the reference afterwards makes later release()
     * calls, and any later execute(), do nothing.
     */
    public void release() {
        if (requestRef != null && requestRef.get() != null){
            requestRef.get().stop();
            requestRef = null;
        }
    }
}
