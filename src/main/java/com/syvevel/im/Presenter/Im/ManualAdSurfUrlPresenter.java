/*
 * Fetches an ad surf URL for the given uid, token, rid and mobile through a ManualAdSurfUrl
 * request and hands the raw result string to a ManualAdSurfUrlView. The view is held weakly, so
 * callbacks that arrive after the view has been collected are dropped without a call. The request
 * stays reachable through model, and presenter is never set to null in this class.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ManualAdSurfUrlCommand;
import com.syvevel.im.Presenter.Im.request.ManualAdSurfUrl;
import com.syvevel.im.Presenter.Im.view.ManualAdSurfUrlView;
import java.lang.ref.WeakReference;

public class ManualAdSurfUrlPresenter {

    private WeakReference<ManualAdSurfUrlCommand> presenter;
    private ManualAdSurfUrlCommand model;
    /**
     * Weak so this presenter does not keep the view alive; every callback checks get() again
     * before use.
     */
    private WeakReference<ManualAdSurfUrlView> view;
    private static final String logTag = "ManualAdSurfUrlPresenter";

    public ManualAdSurfUrlPresenter(ManualAdSurfUrlView view, String uid, String token, String rid, String mobile) {
        this.view = new WeakReference<ManualAdSurfUrlView>(view);
        this.model = new ManualAdSurfUrl(uid, token, rid, mobile);
        this.presenter = new WeakReference<ManualAdSurfUrlCommand>(this.model);
    }

    public void fetchAdSurfUrl() {
        try {
            if(null!=presenter&&null!=presenter.get()){
                // Starts the request first, then casts the same object to ManualAdSurfUrl to
                // register both listeners.
                presenter.get().execute();
                ((ManualAdSurfUrl) presenter.get()).setSuccessListener(new ManualAdSurfUrl.SuccessListener() {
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
                ((ManualAdSurfUrl) presenter.get()).setErrorListener(new ManualAdSurfUrl.ErrorListener() {
                    @Override
                    public void onError(String result) {
                        try {
                            // Logs only the "message" field of the error JSON; if that read
                            // throws, the catch below logs it and onError is not passed to the
                            // view.
                            Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                            if(null!=view&&null!=view.get()) {
                                view.get().onError(result);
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
