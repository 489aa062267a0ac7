/*
 * Its only member is a no-argument execute method that returns nothing.
 */
package com.syvevel.im.api;

public interface ModelTask {

	void execute();
}
