package com.syvevel.im.view;

/**
 * Handled counterparts for the first and second results, each a string.
 */
public interface PairHandler {
	void onFirstHandled(String result);

	void onSecondHandled(String result);
}
