package com.syvevel.im.view;

/**
 * The reply to refusing an entrust (RefuseEntrustPresenter): onEntrustRefused with the reply,
 * onRefuseEntrustFailed with the error reply.
 */
public interface RefuseEntrustView {

	void onEntrustRefused(String meid);

	void onRefuseEntrustFailed(String meid);
}
