package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.impl.TransferCoinPresenter;
import com.syvevel.im.Presenter.view.TransferCallback;

/**
 * Transfers coins from the wallet to a friend or an address: start() sends a transfer_coin request
 * through TransferCoinPresenter and reports the reply to the view; cancel() stops a transfer that
 * has not answered yet.
 */
public class TransferRequest {
    private String tag = "TransferRequest";
    private TransferCallback view;
    private TransferCoinPresenter model;

    public TransferRequest(TransferCallback view, String fromUserId, String toUserId, String verifyCode, String toAddress,
                           String coinType, String amount, String payPassword, String url) {
        this.view = view;
        this.model = new TransferCoinPresenter(fromUserId, toUserId, amount, coinType, payPassword, toAddress,
                verifyCode, "");
    }

    public void start() {
        if (model == null) {
            return;
        }
        model.setSuccessListener(new TransferCoinPresenter.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (view != null) {
                        view.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
            }
        });
        model.setErrorListener(new TransferCoinPresenter.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    if (view != null) {
                        view.onError(result);
                    }
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
            }
        });
        model.start();
    }

    public void cancel() {
        if (model != null) {
            model.stop();
        }
        view = null;
    }
}
