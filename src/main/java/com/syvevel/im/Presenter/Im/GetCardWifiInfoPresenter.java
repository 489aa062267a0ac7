/*
 * Builds a CardWifiInfo request from four strings and, when fetch is called, executes it and
 * registers listeners that hand the reply string to the view's onCardWifiInfoLoaded or
 * onCardWifiInfoFailed. The request is reached through modelRef, typed as Payment, and cast to
 * CardWifiInfo for the setters. The cast holds because the constructor is the only place that
 * creates the request. Each view call first checks viewRef and its referent, so nothing is
 * delivered once the view is gone. Exceptions are logged under TAG and not rethrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.Payment;
import com.syvevel.im.Presenter.Im.request.CardWifiInfo;
import com.syvevel.im.Presenter.Im.view.GetCardWifiInfoView;
import com.json.JsonHelper;
import com.log.Logger;
import java.lang.ref.WeakReference;

/**
 * Sends a CardWifiInfo request to a GetCardWifiInfoView. A success calls onCardWifiInfoLoaded and
 * an error calls onCardWifiInfoFailed. The view is held weakly; the request is also kept strongly.
 */
public class GetCardWifiInfoPresenter {
    private static final String TAG = "GetCardWifiInfoP";
    private WeakReference<Payment> modelRef;
    /**
     * Keeps the request strongly reachable so that modelRef is not cleared while this presenter
     * lives.
     */
    private Payment model;
    private WeakReference<GetCardWifiInfoView> viewRef;

    public GetCardWifiInfoPresenter(GetCardWifiInfoView view, String str, String str2, String str3, String str4) {
        this.viewRef = new WeakReference<>(view);
        this.model = new CardWifiInfo(str, str2, str3, str4);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void fetch() {
        try {
            // When the referent is null, the whole fetch is skipped without any log entry.
            if (this.modelRef != null && this.modelRef.get() != null) {
                this.modelRef.get().execute();
                ((CardWifiInfo) this.modelRef.get()).setSuccessListener(new CardWifiInfo.SuccessListener() {
                    @Override
                    public void onSuccess(String str) {
                        try {
                            // If the view has been collected by the time this runs, the success
                            // string is discarded.
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onCardWifiInfoLoaded(str);
                            }
                        } catch (Exception e) {
                            Logger.info(TAG, e.toString());
                        }
                    }
                });
                ((CardWifiInfo) this.modelRef.get()).setErrorListener(new CardWifiInfo.ErrorListener() {
                    @Override
                    public void onError(String str) {
                        // The message parsing and the view call share this try, so if getString2
                        // throws, onCardWifiInfoFailed is never reached and only the exception is
                        // logged.
                        try {
                            // Only the "message" field is logged. onCardWifiInfoFailed still gets
                            // the raw error string.
                            Logger.info(TAG, "onError回调获取数据" + JsonHelper.getString2(str, "message"));
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onCardWifiInfoFailed(str);
                            }
                        } catch (Exception e) {
                            Logger.info(TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }
}
