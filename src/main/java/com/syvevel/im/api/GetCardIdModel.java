/*
 * Two void methods: execute starts the work and cancel stops it, as GetCardIdModelImpl does.
 */
package com.syvevel.im.api;

public interface GetCardIdModel {

	void execute();
	
	void cancel();

}
