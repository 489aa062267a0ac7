package com.syvevel.im.Presenter.view;

/**
 * The answer of MyWalletPresenter: onSuccess with the reply, onError with the error.
 */
public interface MyWalletCallback {
     void onSuccess(String result);
      void onError(String errorMsg);
}
