package com.syvevel.im.view;

/**
 * The reply to asking for an entrust (AskEntrustPresenter): onEntrustAsked with the reply,
 * onAskEntrustFailed with the error reply.
 */
public interface AskEntrustView {
	void onEntrustAsked(String result);

	void onAskEntrustFailed(String result);
}
