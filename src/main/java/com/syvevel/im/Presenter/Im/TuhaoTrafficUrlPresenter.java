/*
 * Runs a TuhaoTrafficUrlPresenter request built from a user id and an order number, description
 * and amount, and hands its success or error string to a TuhaoTrafficView. The view is held weakly
 * and skipped once collected. command keeps the request reachable, so the weak model reference
 * stays valid. Nothing clears model and there is no stop(), so each start() executes the same
 * request again and attaches new callbacks.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.TuhaoTrafficUrlCommand;
import com.syvevel.im.Presenter.Im.view.TuhaoTrafficView;
import com.log.Logger;

public class TuhaoTrafficUrlPresenter {
    private WeakReference<TuhaoTrafficView> view;
    private WeakReference<TuhaoTrafficUrlCommand> model;
    /**
     * Strong reference backing the weak model field; dropping it would let the request be
     * collected before start() runs.
     */
    private TuhaoTrafficUrlCommand command;
    private final static String TAG = "GetTuhaoTraffUrlPr";
    public TuhaoTrafficUrlPresenter(TuhaoTrafficView view,String user_id,String order_no , String order_desc, String order_amt) {
        this.view = new WeakReference<TuhaoTrafficView>(view);
        command = new com.syvevel.im.Presenter.Im.request.TuhaoTrafficUrlPresenter(user_id,order_no, order_desc, order_amt);
        model = new WeakReference<TuhaoTrafficUrlCommand>(command);
    }

    public void start(){
        try {
            if (model!=null&&model.get() != null) {
                model.get().execute();
                ((com.syvevel.im.Presenter.Im.request.TuhaoTrafficUrlPresenter) model.get()).setSuccessCallback(new com.syvevel.im.Presenter.Im.request.TuhaoTrafficUrlPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            if (view!=null && view.get() != null) {
                                (view.get()).onSuccess(s);
                            }
                        } catch (Exception e) {
                            // The prefixes ISuccess, IError and doWork show which of the three
                            // catch blocks logged the exception.
                            Logger.log(TAG,"ISuccess Exception="+e.toString());
                        }
                    }
                });
                ((com.syvevel.im.Presenter.Im.request.TuhaoTrafficUrlPresenter) model.get()).setErrorCallback(new com.syvevel.im.Presenter.Im.request.TuhaoTrafficUrlPresenter.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // The log shows the "message" value, but the view receives the raw
                            // error string.
                            Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(error, "message"));
                            if (view!=null && view.get() != null) {
                                (view.get()).onError(error);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,"IError Exception="+e.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            Logger.log(TAG,"doWork Exception="+e.toString());
        }

    }
}
