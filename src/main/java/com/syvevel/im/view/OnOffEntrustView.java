package com.syvevel.im.view;

/**
 * The reply to switching an entrust on or off (OnOffEntrustPresenter): onEntrustSwitched with
 * the reply, onSwitchEntrustFailed with the error reply.
 */
public interface OnOffEntrustView {
	void onEntrustSwitched(String result);

	void onSwitchEntrustFailed(String result);
}
