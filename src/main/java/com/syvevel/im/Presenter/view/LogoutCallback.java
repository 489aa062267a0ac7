package com.syvevel.im.Presenter.view;

/**
 * Logout methods are prefixed to coexist with the login callbacks in one class.
 */
public interface LogoutCallback {
     void onLogoutSuccess(String result);
     void onLogoutError(String errorMsg);
}
