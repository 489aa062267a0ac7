/*
 * Declares one no-argument void execute method as its entire contract.
 */
package com.syvevel.im.api;

public interface BankAccountModel {

	void execute();
}
