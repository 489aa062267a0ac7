package com.syvevel.im.Presenter.view;

/**
 * The answer of GetUsernameByPhonePresenter: onSuccess with the reply, onError with the error.
 */
public interface GetUsernameByPhoneCallback {
      void onSuccess(String result);
     void onError(String errorMsg);
}
