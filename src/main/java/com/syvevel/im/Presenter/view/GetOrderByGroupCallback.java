package com.syvevel.im.Presenter.view;

/**
 * The answer of GetOrderByGroupPresenter: onSuccess with the reply, onError with the error.
 */
public interface GetOrderByGroupCallback {
    void onSuccess(String result);
    void onError(String errorMsg);
}
