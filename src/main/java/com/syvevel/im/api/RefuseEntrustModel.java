/*
 * Single execute method; RefuseEntrustModelImpl implements it with a RefuseEntrustTask.
 */
package com.syvevel.im.api;

public interface RefuseEntrustModel {
	
	void execute();
}
