/*
 * Single execute method; AgreeEntrustModelImpl implements it by sending an AgreeEntrustRequest.
 */
package com.syvevel.im.api;

public interface AgreeEntrustModel {
	
	void execute();
}
