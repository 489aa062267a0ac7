/*
 * Sends an ask-entrust request through an AskEntrustModelImpl built from the user name, session
 * key, object name, ReqId, GoogId and Bank values, and reports its reply to an AskEntrustView.
 * execute() starts the model and then registers success and error listeners that forward the reply
 * JSON unchanged. The view is held weakly and checked for null in each listener, so a view that
 * has gone away simply gets no call. Any exception thrown while wiring the listeners or while
 * calling the view is caught and logged under TAG, so callers never see it.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.api.AskEntrustModel;
import com.syvevel.im.model.impl.AskEntrustModelImpl;
import com.syvevel.im.view.AskEntrustView;
import java.lang.ref.WeakReference;

public class AskEntrustPresenter {
    private static final String TAG = "AskEntrustPresenter";
    /**
     * Weak so a pending request does not keep the view from being collected.
     */
    private WeakReference<AskEntrustView> viewRef;
    private WeakReference<AskEntrustModel> modelRef;
    private AskEntrustModel model;

    public AskEntrustPresenter(AskEntrustView view, String UserName, String SessionKey, String ObjectName, String ReqId, String GoogId, String Bank) {
        this.viewRef = new WeakReference<>(view);
        // The model is kept strongly by this presenter and read by execute() through this weak
        // reference.
        this.model = new AskEntrustModelImpl(UserName, SessionKey, ObjectName, ReqId, GoogId, Bank);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // No request is made if the reference is null or cleared; the casts to
            // AskEntrustModelImpl below rely on the constructor always creating that class.
            if (this.modelRef != null && this.modelRef.get() != null) {
                this.modelRef.get().execute();
                ((AskEntrustModelImpl) this.modelRef.get()).setSuccessListener(new AskEntrustModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // Success is reported through onEntrustAsked and failure through
                            // onAskEntrustFailed, so the view must read them in that sense.
                            if (AskEntrustPresenter.this.viewRef != null && AskEntrustPresenter.this.viewRef.get() != null) {
                                AskEntrustPresenter.this.viewRef.get().onEntrustAsked(json);
                            }
                        } catch (Exception e) {
                            Logger.log(AskEntrustPresenter.TAG, e.toString());
                        }
                    }
                });
                ((AskEntrustModelImpl) this.modelRef.get()).setErrorListener(new AskEntrustModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String json) {
                        try {
                            // Logs just the message field of the error JSON; the view gets the
                            // full text.
                            Logger.log(AskEntrustPresenter.TAG, "onError------------》回调获取数据" + JsonHelper.getString(json, "message"));
                            if (AskEntrustPresenter.this.viewRef != null && AskEntrustPresenter.this.viewRef.get() != null) {
                                AskEntrustPresenter.this.viewRef.get().onAskEntrustFailed(json);
                            }
                        } catch (Exception e) {
                            Logger.log(AskEntrustPresenter.TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }
}
