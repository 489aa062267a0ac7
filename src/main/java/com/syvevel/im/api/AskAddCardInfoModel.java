/*
 * Single execute method; AskAddCardInfoModelImpl implements it by fetching through
 * AskAddCardRequester.
 */
package com.syvevel.im.api;

public interface AskAddCardInfoModel {

	void execute();
}
