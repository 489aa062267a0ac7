/*
 * Wraps one OnOffEntrustModelImpl built from the user's session data and relays its outcome to an
 * OnOffEntrustView. requestOnOffEntrust starts the model, then registers anonymous callbacks. Each
 * callback checks the weak view reference before calling it, so a view that has been collected
 * simply gets nothing. Exceptions in setup or in either callback are logged under TAG and never
 * reach the caller.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.OnOffEntrustModel;
import com.syvevel.im.model.impl.OnOffEntrustModelImpl;
import com.syvevel.im.view.OnOffEntrustView;

import java.lang.ref.WeakReference;

/**
 * Sends the on/off entrust request. Success goes to onEntrustSwitched and error to
 * onSwitchEntrustFailed, each with the raw response. There is no detachView, so the view is let go
 * only through the weak reference.
 */
public class OnOffEntrustPresenter {
    private WeakReference<OnOffEntrustView> view;

    private WeakReference<OnOffEntrustModel> model;
    /**
     * Strong reference to the same object as model, so the weak reference stays filled for the
     * presenter's lifetime.
     */
    private OnOffEntrustModel modelHolder;
    private static final String TAG = "OnOffEntrustPresenter";

    /**
     * The user and session arguments go to the model unchanged; the view is only wrapped weakly.
     */
    public OnOffEntrustPresenter(OnOffEntrustView view, String userId, String sessionId,  String name, String photo_url, String email) {

        this.view = new WeakReference<>(view);
        this.modelHolder = new OnOffEntrustModelImpl(userId,sessionId, name, photo_url,  email);
        this.model = new WeakReference<>(this.modelHolder);

    }


    public void requestOnOffEntrust() {

        try {
            // Guard that returns without a request when no model is held.
            if(model==null||model.get()==null)
            {
                return;
            }
            model.get().execute();
            ((OnOffEntrustModelImpl)model.get()).setSuccessListener(new OnOffEntrustModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The view may already be collected when the reply comes; in that case the
                        // response is dropped without a log entry.
                        if(view!=null&&view.get()!=null)
                        {
                            view.get().onEntrustSwitched(response);
                        }
                    }catch (Exception e)
                    {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
            ((OnOffEntrustModelImpl)model.get()) .setErrorListener(new OnOffEntrustModelImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // Only the "message" field is logged, while the view receives the full
                        // response.
                        Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        if(view!=null&&view.get()!=null)
                        {
                            view.get().onSwitchEntrustFailed(response);
                        }
                    }catch (Exception e)
                    {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
        }catch (Exception e)
        {
            Logger.log(TAG,e.toString());
        }
    }


}
