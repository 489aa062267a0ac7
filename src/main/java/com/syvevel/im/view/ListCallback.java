package com.syvevel.im.view;

/**
 * List loading outcome, loaded or failed, with a string result.
 */
public interface ListCallback {
	void onListLoaded(String result);
	
	void onListFailed(String result);
}
