package com.syvevel.im.Presenter.view;

/**
 * The answer of GetCoinAddressPresenter: onSuccess with the reply, onError with the error.
 */
public interface GetCoinAddressCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
