/*
 * Loads an entrust record through a GetEntrustModelImpl built from the user name, session key,
 * object name and entrust id, and hands the reply to a GetEntrustView. execute() starts the model,
 * then registers listeners that forward the reply JSON. Each listener first checks the weakly held
 * view, so a reply that arrives after the view is gone is dropped. Exceptions from setup or from
 * the view are logged under TAG and not passed on to the caller.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.api.GetEntrustModel;
import com.syvevel.im.model.impl.GetEntrustModelImpl;
import com.syvevel.im.view.GetEntrustView;
import java.lang.ref.WeakReference;

public class GetEntrustPresenter {
    private static final String TAG = "GetEntrustPresenter";
    /**
     * Weak so a pending request does not keep the view alive.
     */
    private WeakReference<GetEntrustView> viewRef;
    private WeakReference<GetEntrustModel> modelRef;
    private GetEntrustModel model;

    public GetEntrustPresenter(GetEntrustView view, String UserName, String SessionKey, String ObjectName, String EntrustId) {
        this.viewRef = new WeakReference<>(view);
        // The model is kept strongly by this presenter and read by execute() through this weak
        // reference.
        this.model = new GetEntrustModelImpl(UserName, SessionKey, ObjectName, EntrustId);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // The request is skipped if the reference is empty; the casts to GetEntrustModelImpl
            // hold because only that class is ever stored here.
            if (this.modelRef != null && this.modelRef.get() != null) {
                this.modelRef.get().execute();
                ((GetEntrustModelImpl) this.modelRef.get()).setSuccessListener(new GetEntrustModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // Success maps to onEntrustLoaded and failure to onEntrustFailed, each
                            // with the full JSON.
                            if (GetEntrustPresenter.this.viewRef != null && GetEntrustPresenter.this.viewRef.get() != null) {
                                GetEntrustPresenter.this.viewRef.get().onEntrustLoaded(json);
                            }
                        } catch (Exception e) {
                            Logger.log(GetEntrustPresenter.TAG, e.toString());
                        }
                    }
                });
                ((GetEntrustModelImpl) this.modelRef.get()).setErrorListener(new GetEntrustModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String json) {
                        try {
                            // The log shows only the message field of the error reply; the view
                            // receives the whole JSON.
                            Logger.log(GetEntrustPresenter.TAG, "onError------------》回调获取数据" + JsonHelper.getString(json, "message"));
                            if (GetEntrustPresenter.this.viewRef != null && GetEntrustPresenter.this.viewRef.get() != null) {
                                GetEntrustPresenter.this.viewRef.get().onEntrustFailed(json);
                            }
                        } catch (Exception e) {
                            Logger.log(GetEntrustPresenter.TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }
}
