package com.syvevel.im.view;

/**
 * Start and end notifications for a logout, each with a string.
 */
public interface LogoutCallback {
	void onLogoutStart(String result);

	void onLogoutEnd(String result);
}
