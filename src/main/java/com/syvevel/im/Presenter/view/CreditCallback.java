package com.syvevel.im.Presenter.view;

/**
 * The answer of CreditPresenter: onSuccess with the reply, onError with the error.
 */
public interface CreditCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
