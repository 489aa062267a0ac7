/*
 * Single execute method; OnOffEntrustModelImpl implements it with an OnoffEntrustTask.
 */
package com.syvevel.im.api;

public interface OnOffEntrustModel {
	void execute();
}
