package com.syvevel.im.view;

/**
 * A share request and its completion, each with a string.
 */
public interface ShareCallback {

	void onShare(String result);

	void onShareDone(String result);
}
