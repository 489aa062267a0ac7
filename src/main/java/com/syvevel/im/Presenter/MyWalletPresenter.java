/*
 * Loads wallet data from a single param and forwards the raw response to the view's onSuccess or
 * onError. The view is held strongly. loadWallet() starts the command and then attaches both
 * listeners to the same concrete MyWalletRequest. release() stops the command and clears it but
 * keeps the view, so a response that arrives later is still delivered through the listeners.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.MyWalletCommand;
import com.syvevel.im.Presenter.callback.impl.MyWalletRequest;
import com.syvevel.im.Presenter.view.MyWalletCallback;

/**
 * 我的钱包
 */
public class MyWalletPresenter {
    private String TAG = "MyWalletPresenter";
    private MyWalletCallback view;//视图层
    private MyWalletCommand model;//模型层


    public MyWalletPresenter(MyWalletCallback view, String param) {
        this.view = view;
        // The model is built as the concrete MyWalletRequest so that loadWallet() can cast it when
        // it sets the listeners.
        this.model = new MyWalletRequest(param);

    }

    public void loadWallet() {
        try {
            // The model is null only after release(), and then loadWallet() does nothing.
            if (model != null) {
                model.start();//操作业务逻辑
                ((MyWalletRequest) model).setSuccessListener(new MyWalletRequest.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (view != null) {
                                // An exception thrown by the view is caught and logged here rather
                                // than reaching the request.
                                view.onSuccess(response);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log(TAG, e.toString());
                        }
                    }
                });
                ((MyWalletRequest) model).setErrorListener(new MyWalletRequest.ErrorListener() {
                    @Override
                    public void onError(String response) {
                        try {
                            if (view != null) {
                                view.onError(response);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log(TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }

    /**
     * 解绑
     */
    public void release() {
        // Unlike loadWallet(), release() is not wrapped in a try block, so an exception from
        // stop() reaches the caller.
        if (model != null) {
            model.stop();
            model = null;
        }
    }
}
