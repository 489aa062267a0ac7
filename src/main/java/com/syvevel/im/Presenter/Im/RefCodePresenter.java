/*
 * Requests a ref code and passes the raw success or error response to a CreditResultListener.
 * loadRefCode starts the request, builds both handlers, stores them in fields and registers them
 * with the request. The handlers check the weak view reference before each call. After release
 * drops that reference, responses are only logged. Exceptions from the view or from starting the
 * request are logged and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.syvevel.im.Presenter.Im.action.GetRefCode;
import com.syvevel.im.Presenter.Im.request.GetRefCodeImpl;
import com.syvevel.im.Presenter.Im.view.CreditResultListener;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * 获取推荐码
 */
public class RefCodePresenter {

    /**
     * Weak alias of model, which keeps it reachable. Nothing in this class clears it, so
     * loadRefCode can be called more than once on the same request object.
     */
    private WeakReference<GetRefCode> task;
    private GetRefCode model;
    private WeakReference<CreditResultListener> view;
    // GetRefCodeImpl holds its callbacks only weakly, so the presenter keeps them.
    private GetRefCodeImpl.SuccessCallback successCallback;
    private GetRefCodeImpl.ErrorCallback errorCallback;
    private String tag = "GetRefCodePresenter";

    /**
     * 构造函数
     */
    public RefCodePresenter(CreditResultListener view, String access_token, String text, String user_id, String capital_type, String hongbao_id){
        this.view = new WeakReference<>(view);
        model = new GetRefCodeImpl(access_token, text, user_id, capital_type, hongbao_id);
        task = new WeakReference<GetRefCode>(model);
    }

    /**
     * 获取推荐码
     */
    public void loadRefCode(){
        try {
            if (task != null && task.get() != null) {
                task.get().execute();
                ((GetRefCodeImpl)task.get()).setSuccessCallback(successCallback = new GetRefCodeImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String taskInfo) {
                        try {
                            // Logs the full success response before forwarding it.
                            Logger.d(tag, "onSuccess------------》回调获取数据"+taskInfo);
                            if (view != null && view.get() != null) {
                                view.get().showGetRefCodeSuccess(taskInfo);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        }
                    }
                });
                ((GetRefCodeImpl) task.get()).setErrorCallback(errorCallback = new GetRefCodeImpl.ErrorCallback() {
                    @Override
                    public void onError(String taskInfo) {
                        try {
                            // Only the message field is logged. The listener receives the complete
                            // response.
                            Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(taskInfo, "message"));
                            if (view != null && view.get() != null) {
                                view.get().showGetRefCodeError(taskInfo);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(tag, e.toString());
        }
    }

    /**
     * Only the view is released; the request itself is not stopped. Handlers that run afterwards
     * find view null and skip the listener call.
     */
    public void release(){
        try {
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            Logger.d(tag, e.toString());
        }
    }
}
