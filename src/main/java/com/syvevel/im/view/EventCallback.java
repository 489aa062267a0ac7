package com.syvevel.im.view;

/**
 * Start and end notifications for an event, each with a string.
 */
public interface EventCallback {
	void onEventStart(String result);
	
	void onEventEnd(String result);
}
