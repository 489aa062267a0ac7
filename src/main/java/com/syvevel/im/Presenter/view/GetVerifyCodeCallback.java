package com.syvevel.im.Presenter.view;

/**
 * The reply to a request for a verification code: the server's reply on success or failure.
 */
public interface GetVerifyCodeCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
