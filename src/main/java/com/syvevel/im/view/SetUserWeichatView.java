package com.syvevel.im.view;

/**
 * The reply to setting the WeChat account (SetUserWeichatPresenter): onWeichatSet with the reply,
 * onSetWeichatFailed with the error reply.
 */
public interface SetUserWeichatView {

	void onWeichatSet(String result);

	void onSetWeichatFailed(String result);
}
