package com.syvevel.im.view;

/**
 * The reply to setting the Tenpay account (SetUserTenpayPresenter): onTenpaySet with the reply,
 * onSetTenpayFailed with the error reply.
 */
public interface SetUserTenpayView {

	void onTenpaySet(String result);

	void onSetTenpayFailed(String result);
}
