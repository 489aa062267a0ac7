/*
 * Builds a CardIdByCardNo request from four strings and, on fetch, runs it and attaches listeners
 * that pass the reply string to the view's onSuccess or onFailure. Both the view and the request
 * are read through WeakReference fields, and every use checks get() for null first. A view that
 * has already been collected therefore makes both callbacks do nothing. Exceptions from running,
 * registering or the view are logged under TAG and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.ChatHistory;
import com.syvevel.im.Presenter.Im.request.CardIdByCardNo;
import com.syvevel.im.Presenter.Im.view.GetCardIdByCardNoView;
import com.json.JsonHelper;
import com.log.Logger;
import java.lang.ref.WeakReference;

/**
 * Holds the view through WeakReference, so this presenter does not keep it alive. The model is
 * kept strongly as well.
 */
public class GetCardIdByCardNoPresenter {
    private static final String TAG = "GetCardIdByCardNoPr";
    private WeakReference<GetCardIdByCardNoView> viewRef;
    private WeakReference<ChatHistory> modelRef;
    /**
     * This strong reference keeps the request reachable while the presenter is, so modelRef is not
     * cleared; without it fetch could find the referent gone and skip the request entirely.
     */
    private ChatHistory model;

    public GetCardIdByCardNoPresenter(GetCardIdByCardNoView view, String str, String str2, String str3, String str4) {
        this.viewRef = new WeakReference<>(view);
        this.model = new CardIdByCardNo(str, str2, str3, str4);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void fetch() {
        try {
            // If the request is no longer reachable, fetch returns without running it or telling
            // the view.
            if (this.modelRef != null && this.modelRef.get() != null) {
                this.modelRef.get().execute();
                ((CardIdByCardNo) this.modelRef.get()).setSuccessListener(new CardIdByCardNo.SuccessListener() {
                    @Override
                    public void onSuccess(String str) {
                        try {
                            // Checked again when the callback runs, because the view may have been
                            // collected in the meantime; the result is then dropped.
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onSuccess(str);
                            }
                        } catch (Exception e) {
                            Logger.info(TAG, e.toString());
                        }
                    }
                });
                ((CardIdByCardNo) this.modelRef.get()).setErrorListener(new CardIdByCardNo.ErrorListener() {
                    @Override
                    public void onError(String str) {
                        try {
                            // The log shows just the "message" value taken from the reply, while
                            // the view receives the unparsed string; if that extraction throws,
                            // onFailure is skipped.
                            Logger.info(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(str, "message"));
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onFailure(str);
                            }
                        } catch (Exception e2) {
                            Logger.info(TAG, e2.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }
}
