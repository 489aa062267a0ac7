package com.syvevel.im.view;

/**
 * The reply to setting the Weibo account (SetUserWeiboPresenter): onWeiboSet with the reply,
 * onSetWeiboFailed with the error reply.
 */
public interface SetUserWeiboView {
	void onWeiboSet(String result);
	
	void onSetWeiboFailed(String result);
}
