/*
 * One no-argument void execute method makes up the whole contract.
 */
package com.syvevel.im.api;

public interface CardQueryModel {

	void execute();
}
