/*
 * Builds a RefuseEntrustModelImpl from the session arguments, runs it, and reports the result to a
 * weakly held RefuseEntrustView. Success calls onEntrustRefused and failure calls
 * onRefuseEntrustFailed, each only while the view is still reachable. Every exception, whether
 * raised while starting the request or inside a callback, ends up as a log line under TAG.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.RefuseEntrustModel;
import com.syvevel.im.model.impl.RefuseEntrustModelImpl;
import com.syvevel.im.view.RefuseEntrustView;

import java.lang.ref.WeakReference;

/**
 * Sends the refuse-entrust request and forwards the raw response to the RefuseEntrustView view. No
 * detachView is offered; only the weak reference lets the view go.
 */
public class RefuseEntrustPresenter {
    private WeakReference<RefuseEntrustView> view;

    private WeakReference<RefuseEntrustModel> model;
    /**
     * Keeps the model strongly reachable so that model.get() does not return null while this
     * presenter exists.
     */
    private RefuseEntrustModel modelHolder;
    private static final String TAG = "RefuseEntrustPresenter";


    /**
     * userId, sessionId, name, photo_url and email are passed straight to the model; nothing is
     * validated here.
     */
    public RefuseEntrustPresenter(RefuseEntrustView view, String userId, String sessionId,  String name, String photo_url, String email) {

        this.view = new WeakReference<>(view);
        this.modelHolder = new RefuseEntrustModelImpl(userId,sessionId, name, photo_url,  email);
        this.model = new WeakReference<>(this.modelHolder);
    }

    public void requestRefuseEntrust() {

        try {
            // No model means no request and no callback to the view.
            if(model==null||model.get()==null)
            {
                return;
            }
            model.get().execute();
            ((RefuseEntrustModelImpl)model.get()).setSuccessListener(new RefuseEntrustModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A collected view makes the success reply vanish silently; nothing is
                        // logged in that case.
                        if(view!=null&&view.get()!=null)
                        {
                            view.get().onEntrustRefused(response);
                        }
                    }catch (Exception e)
                    {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
            ((RefuseEntrustModelImpl)model.get()) .setErrorListener(new RefuseEntrustModelImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // Logs the server's "message" field before forwarding; the view still gets
                        // the whole raw response.
                        Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        if(view!=null&&view.get()!=null)
                        {
                            view.get().onRefuseEntrustFailed(response);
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
