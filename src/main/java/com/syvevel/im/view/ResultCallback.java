/*
 * Callback reporting an operation's outcome as a string, on success or failure.
 */
package com.syvevel.im.view;

public interface ResultCallback {
	void onSuccess(String result);

	void onFailure(String result);
}
