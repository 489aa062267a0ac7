package com.syvevel.im.Presenter.view;

/**
 * The Register prefix keeps these methods apart from login and other callbacks.
 */
public interface RegisterCallback {
     void onRegisterSuccess(String result);
     void onRegisterError(String errorMsg);
}
