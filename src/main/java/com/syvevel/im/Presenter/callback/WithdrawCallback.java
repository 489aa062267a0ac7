package com.syvevel.im.Presenter.callback;

/**
 * Success and failure hooks carry no data; implementers supply any context.
 */
public interface WithdrawCallback {

    void onSuccess();
    void onFailure();
}
