package com.syvevel.im.Presenter.view;

/**
 * The answer of RefferPresenter: onSuccess with the reply, onError with the error.
 */
public interface RefferCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
