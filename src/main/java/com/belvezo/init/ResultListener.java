/*
 * Callback carrying a command id and a numeric result; the console reacts by cycling Wi-Fi.
 */
package com.belvezo.init;

interface ResultListener {
	void onResult(int commandId, long objectValue);
}
