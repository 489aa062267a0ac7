/*
 * Contract of one no-argument execute method that returns nothing.
 */
package com.syvevel.im.api;

public interface ModelAction {

	void execute();
}
