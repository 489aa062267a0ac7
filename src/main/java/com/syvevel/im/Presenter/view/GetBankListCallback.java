package com.syvevel.im.Presenter.view;

/**
 * The answer of GetBankListPresenter: onSuccess with the reply, onError with the error.
 */
public interface GetBankListCallback {
      void onSuccess(String result);
      void onError(String errorMsg);
}
