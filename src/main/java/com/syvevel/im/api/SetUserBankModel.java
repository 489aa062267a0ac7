/*
 * Declares a single no-argument execute method with a void result.
 */
package com.syvevel.im.api;

public interface SetUserBankModel {
	
	void execute();
}
