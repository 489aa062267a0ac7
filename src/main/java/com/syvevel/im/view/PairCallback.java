package com.syvevel.im.view;

/**
 * Two separate string callbacks, one for first and one for second.
 */
public interface PairCallback {
	void onFirst(String result);

	void onSecond(String result);
}
