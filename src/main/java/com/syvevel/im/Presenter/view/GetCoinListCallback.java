package com.syvevel.im.Presenter.view;

/**
 * The answer of GetCoinListPresenter: onSuccess with the reply, onError with the error.
 */
public interface GetCoinListCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
