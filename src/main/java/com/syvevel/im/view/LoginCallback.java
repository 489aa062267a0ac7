package com.syvevel.im.view;

/**
 * Login outcome; both success and failure receive the meid.
 */
public interface LoginCallback {

	void onLoginSucceeded(String meid);

	void onLoginFailed(String meid);
}
