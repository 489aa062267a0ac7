/*
 * Single execute method; GetEntrustModelImpl implements it by sending an EntrustRequest.
 */
package com.syvevel.im.api;

public interface GetEntrustModel  {

	void execute();
}
