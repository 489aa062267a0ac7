package com.syvevel.im.view;

/**
 * Presence change for the user identified by meid.
 */
public interface StatusCallback {

	void onOnline(String meid);
	
	void onOffline(String meid);
}
