/*
 * Requests profit information for a user and capital type, and forwards the raw success or error
 * response string to a ProfitInfoView. loadProfitInfo starts the request through the weak task
 * reference, then registers two handlers. Each handler checks the view reference before calling
 * it, so a view that has been collected simply receives nothing. Exceptions from starting the
 * request or from the view are caught and logged, never passed on.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.syvevel.im.Presenter.Im.action.GetProfitInfo;
import com.syvevel.im.Presenter.Im.request.GetProfitInfoImpl;
import com.syvevel.im.Presenter.Im.view.ProfitInfoView;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * Fetches profit info and passes the raw response string to ProfitInfoView. The view is held only
 * through a WeakReference, so it may already be cleared when used; the request is kept strongly.
 */
public class ProfitInfoPresenter {
    private static final String tag = "GetProfitInfoPre";
    private WeakReference<ProfitInfoView> view;
    /**
     * Points at the same object as model. As long as model is not reassigned, this reference
     * cannot clear, so the check in loadProfitInfo passes for the presenter's whole life.
     */
    private WeakReference<GetProfitInfo> task;
    private GetProfitInfo model;

    /**
     * 构造函数
     */
    public ProfitInfoPresenter(ProfitInfoView view, String access_token, String text, String user_id, String capital_type) {
        this.view = new WeakReference<>(view);
        model = new GetProfitInfoImpl(access_token, text, user_id, capital_type);
        task = new WeakReference<GetProfitInfo>(model);
    }

    /**
     * 获取收益列表
     */
    public void loadProfitInfo() {
        try {
            // If the weak reference has been cleared, the method does nothing: no request is sent
            // and the view gets no callback.
            if (task != null && task.get() != null) {
                task.get().execute();
                ((GetProfitInfoImpl) task.get()).setSuccessCallback(new GetProfitInfoImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String profitInfo) {
                        try {
                            if (view != null && view.get() != null) {
                                // A response that arrives after the view has been collected is
                                // dropped without a log entry.
                                view.get().onProfitInfoSuccess(profitInfo);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        }
                    }
                });
                ((GetProfitInfoImpl) task.get()).setErrorCallback(new GetProfitInfoImpl.ErrorCallback() {
                    @Override
                    public void onError(String response) {
                        try {
                            // The message field is extracted only for logging. The view receives
                            // the full response string.
                            Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(response, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onProfitInfoError(response);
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

}
