package com.syvevel.im.Presenter.view;

/**
 * The reply to a verification-code check. Its own method names keep these apart from
 * GetVerifyCodeCallback's, which the same screens implement.
 */
public interface CheckVerifyCodeCallback {
     void onVerifyCodeChecked(String result);
     void onCheckVerifyCodeFailed(String errorMsg);
}
