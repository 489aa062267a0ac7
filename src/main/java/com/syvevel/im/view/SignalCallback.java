package com.syvevel.im.view;

/**
 * Signal on/off notifications keyed by a type string.
 */
public interface SignalCallback {

	void onSignalOn(String type);
	void onSignalOff(String type);
}
