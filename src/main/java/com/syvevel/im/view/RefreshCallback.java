package com.syvevel.im.view;

/**
 * A refresh request and its completion, each with a string.
 */
public interface RefreshCallback {

	void onRefresh(String result);

	void onRefreshDone(String result);
}
