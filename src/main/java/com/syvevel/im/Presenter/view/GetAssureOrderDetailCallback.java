package com.syvevel.im.Presenter.view;

/**
 * The answer of GetAssureOrderDetailPresenter: onSuccess with the reply, onError with the error.
 */
public interface GetAssureOrderDetailCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
