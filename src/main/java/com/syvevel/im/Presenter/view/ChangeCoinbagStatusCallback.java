package com.syvevel.im.Presenter.view;

/**
 * The answer of ChangeCoinbagStatusPresenter: onSuccess with the reply, onError with the error.
 */
public interface ChangeCoinbagStatusCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
