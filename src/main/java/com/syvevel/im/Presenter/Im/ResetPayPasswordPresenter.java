/*
 * Sends a ResetPayPassword request built from the id, uid, mobile, authcode, password and token
 * given at construction, and reports the result to a ResetPayPasswordView through onSuccess or
 * onFailure. resetPayPassword() starts the request through the weak handle and attaches listeners
 * to it; presenter is never cleared here, so the handle stays valid while this object lives. The
 * listeners check that the view is still reachable before each call and log, under logTag, any
 * exception they hit.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ResetPayPasswordCommand;
import com.syvevel.im.Presenter.Im.request.ResetPayPassword;
import com.syvevel.im.Presenter.Im.view.ResetPayPasswordView;
import java.lang.ref.WeakReference;

public class ResetPayPasswordPresenter {

    /**
     * The request is also kept strongly in model. The handler is held only weakly, so the presenter
     * does not keep it alive.
     */
    private WeakReference<ResetPayPasswordCommand> presenter;
    /**
     * The strong reference this class holds to the request; it is what keeps presenter.get() from
     * returning null.
     */
    private ResetPayPasswordCommand model;
    private WeakReference<ResetPayPasswordView> view;
    private static final String logTag = "ResetPayPasswordPr";

    public ResetPayPasswordPresenter(ResetPayPasswordView view, String id, String uid, String mobile, String authcode, String password, String token) {
        this.view = new WeakReference<ResetPayPasswordView>(view);
        this.model = new ResetPayPassword(id, uid, mobile, authcode, password, token);
        this.presenter = new WeakReference<ResetPayPasswordCommand>(this.model);
    }

    public void resetPayPassword() {
        try {
            // Both parts hold for the presenter's lifetime, since model is never reassigned.
            if(null!=presenter&&null!=presenter.get()){
                presenter.get().execute();
                ((ResetPayPassword) presenter.get()).setSuccessListener(new ResetPayPassword.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            if(null!=view&&null!=view.get()) {
                                view.get().onSuccess(result);
                            }
                        } catch (Exception e) {
                            Logger.log( logTag, e.toString());
                        }
                    }
                });
                ((ResetPayPassword) presenter.get()).setErrorListener(new ResetPayPassword.ErrorListener() {
                    @Override
                    public void onError(String result) {
                        try {
                            // Logs the "message" field of the error JSON; a throw here skips
                            // onFailure and lands in the catch.
                            Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                            if(null!=view&&null!=view.get()) {
                                view.get().onFailure(result);
                            }
                        } catch (Exception e) {
                            Logger.log( logTag, e.toString());
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.log( logTag, e.toString());
        }
    }
}
