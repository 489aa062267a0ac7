/*
 * Loads the user's order categories and forwards the raw response string to the view. The view and
 * the command are both held weakly, and modelHolder keeps the command strongly reachable.
 * loadOrderByGroup() starts the command and then attaches the success and error listeners.
 * release() stops the command and clears the weak reference, after which loadOrderByGroup() starts
 * nothing.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetOrderByGroupCommand;
import com.syvevel.im.Presenter.callback.impl.GetOrderByGroupImpl;
import com.syvevel.im.Presenter.view.GetOrderByGroupCallback;

import java.lang.ref.WeakReference;

/**
 * 获取我的订单分类
 */
public class GetOrderByGroupPresenter {
    private String TAG = "GetOrderByGroupPresenter";
    private WeakReference<GetOrderByGroupCallback> view;//视图层
    private WeakReference<GetOrderByGroupCommand> model;//业务层对象
    /**
     * This keeps the weakly held command alive; release() clears only the weak reference, so this
     * field still points at the stopped command.
     */
    private GetOrderByGroupCommand modelHolder;

    public GetOrderByGroupPresenter(GetOrderByGroupCallback view, String param, String authCode) {
        this.view = new WeakReference<>(view);
        this.modelHolder = new GetOrderByGroupImpl(param, authCode);
        this.model = new WeakReference<>(this.modelHolder);
    }

    public void loadOrderByGroup() {
        try {
            // The model is null after release(), so the guard fails and no request is started.
            if (null != model && null != model.get()) {
                model.get().start();//操作业务逻辑
                ((GetOrderByGroupImpl) model.get()).setSuccessCallback(new GetOrderByGroupImpl.OrderGroupSuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (view != null && view.get() != null) {
                                // An exception from the view is caught and logged; it does not
                                // reach the command.
                                view.get().onSuccess(response);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log("WifiAdmin",e.toString());
                        }
                    }
                });
                ((GetOrderByGroupImpl) model.get()).setErrorCallback(new GetOrderByGroupImpl.OrderGroupErrorListener() {
                    @Override
                    public void onError(String response) {
                        try {
                            if (view != null && view.get() != null) {
                                view.get().onError(response);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log("WifiAdmin",e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }

    public void release() {
        // On a second call model is already null, so nothing happens; stop() always runs before
        // the reference is dropped.
        if (model != null && model.get() != null) {
            model.get().stop();
            model = null;
        }
    }
}
