/*
 * Lets a component push log text into the pairing console's on-screen log.
 */
package com.belvezo.init;

interface LogListener {
	void logLine(String msg);

	void appendLog(String log);
}
