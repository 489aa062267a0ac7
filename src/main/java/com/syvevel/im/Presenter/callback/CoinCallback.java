package com.syvevel.im.Presenter.callback;

/**
 * ChangeCoinbagStatusImpl uses onSuccess to start its request and onFailure to cancel it.
 */
public interface CoinCallback {

    void onSuccess();
    void onFailure();

}
