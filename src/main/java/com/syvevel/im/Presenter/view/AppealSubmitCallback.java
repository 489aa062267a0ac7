package com.syvevel.im.Presenter.view;

/**
 * The answer of AppealSubmitter: onSuccess with the reply, onError with the error.
 */
public interface AppealSubmitCallback {
    void onSuccess(String result);
      void onError(String errorMsg);
}
