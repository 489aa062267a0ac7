package com.syvevel.im.Presenter.view;

/**
 * The answer of GetAssureListPresenter: onSuccess with the reply, onError with the error.
 */
public interface GetAssureListCallback {
     void onSuccess(String result);
      void onError(String errorMsg);
}
