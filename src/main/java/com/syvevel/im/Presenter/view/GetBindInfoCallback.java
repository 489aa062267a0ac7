package com.syvevel.im.Presenter.view;

/**
 * The reply to a bind-info lookup (BindInfoPresenter): the server's reply on success or failure.
 */
public interface GetBindInfoCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
