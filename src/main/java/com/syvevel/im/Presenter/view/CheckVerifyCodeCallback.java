package com.syvevel.im.Presenter.view;

/**
 * The reply to a verification-code check. The 2 suffix keeps these methods apart from
 * GetVerifyCodeCallback's, which the same screens implement.
 */
public interface CheckVerifyCodeCallback {
     void onSuccess2(String result);
     void onError2(String errorMsg);
}
