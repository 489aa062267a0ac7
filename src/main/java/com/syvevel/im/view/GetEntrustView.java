package com.syvevel.im.view;

/**
 * The entrust lookup (GetEntrustPresenter): onEntrustLoaded with the reply, onEntrustFailed with
 * the error reply.
 */
public interface GetEntrustView {
	void onEntrustLoaded(String result);
	
	void onEntrustFailed(String result);
}
