package com.syvevel.im.view;

/**
 * The reply to setting a third-party account (SetUserThirdPresenter): onThirdSet with the reply,
 * onSetThirdFailed with the error reply.
 */
public interface SetUserThirdView {

	void onThirdSet(String result);

	void onSetThirdFailed(String result);
}
