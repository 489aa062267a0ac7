/*
 * Starts an agree-entrust request through an AgreeEntrustModelImpl built from the user name,
 * session key, object name, entrust id and isAgree values, and hands its reply to a ResultCallback
 * view. execute() starts the model, then attaches listeners that pass the raw JSON reply to the
 * view's onSuccess or onFailure. The view is reached only through a weak reference, so once it has
 * been collected a reply is dropped without notice. Failures during setup or inside a view
 * callback are caught and logged under TAG, and never reach the caller.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.api.AgreeEntrustModel;
import com.syvevel.im.model.impl.AgreeEntrustModelImpl;
import com.syvevel.im.view.ResultCallback;
import java.lang.ref.WeakReference;

public class AgreeEntrustPresenter {
    private static final String TAG = "AgreeEntrustPresenter";
    /**
     * Weak so the presenter does not keep the view alive; each callback checks it for null before
     * every use.
     */
    private WeakReference<ResultCallback> viewRef;
    private WeakReference<AgreeEntrustModel> modelRef;
    private AgreeEntrustModel model;

    public AgreeEntrustPresenter(ResultCallback view, String UserName, String SessionKey, String ObjectName, String EntrustId, String isAgree) {
        this.viewRef = new WeakReference<>(view);
        // The model is also held strongly by this presenter.
        this.model = new AgreeEntrustModelImpl(UserName, SessionKey, ObjectName, EntrustId, isAgree);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // Skips the request when the model reference is empty; the casts below hold because
            // the constructor always stores an AgreeEntrustModelImpl.
            if (this.modelRef != null && this.modelRef.get() != null) {
                this.modelRef.get().execute();
                ((AgreeEntrustModelImpl) this.modelRef.get()).setSuccessListener(new AgreeEntrustModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            if (AgreeEntrustPresenter.this.viewRef != null && AgreeEntrustPresenter.this.viewRef.get() != null) {
                                AgreeEntrustPresenter.this.viewRef.get().onSuccess(json);
                            }
                        } catch (Exception e) {
                            Logger.log(AgreeEntrustPresenter.TAG, e.toString());
                        }
                    }
                });
                ((AgreeEntrustModelImpl) this.modelRef.get()).setErrorListener(new AgreeEntrustModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String json) {
                        try {
                            // Only the message field of the error reply is logged, while the view
                            // still receives the whole JSON.
                            Logger.log(AgreeEntrustPresenter.TAG, "onError------------》回调获取数据" + JsonHelper.getString(json, "message"));
                            if (AgreeEntrustPresenter.this.viewRef != null && AgreeEntrustPresenter.this.viewRef.get() != null) {
                                AgreeEntrustPresenter.this.viewRef.get().onFailure(json);
                            }
                        } catch (Exception e) {
                            Logger.log(AgreeEntrustPresenter.TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }
}
