package com.syvevel.im.view;

/**
 * Lets the caller choose cancel or retry; each passes a string result.
 */
public interface ActionCallback {
	void onCancel(String result);

	void onRetry(String result);
}
