package com.syvevel.im.Presenter.view;

/**
 * The answer of TransferRequest: onSuccess with the reply, onError with the error.
 */
public interface TransferCallback {
      void onSuccess(String result);
      void onError(String errorMsg);
}
