package com.syvevel.im.Presenter.view;

/**
 * The answer of BindCardPresenter: onSuccess with the reply, onError with the error.
 */
public interface BindCardCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
