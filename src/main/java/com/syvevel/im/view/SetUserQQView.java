package com.syvevel.im.view;

/**
 * The reply to setting the QQ account (SetUserQQPresenter): onQqSet with the reply, onSetQqFailed
 * with the error reply.
 */
public interface SetUserQQView {
	void onQqSet(String result);

	void onSetQqFailed(String result);
}
