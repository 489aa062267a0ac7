/*
 * Single execute method; AskEntrustModelImpl implements it by sending an AskEntrustRequest.
 */
package com.syvevel.im.api;

public interface AskEntrustModel {
	
	void execute();
}
