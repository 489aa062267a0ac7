package com.syvevel.im.view;

/**
 * The reply to asking to add a card (ImAskAddCardPresenter): onAddCardAsked with the reply,
 * onAskAddCardFailed with the error reply.
 */
public interface AskAddCardView {

	void onAddCardAsked(String meid);
	
	void onAskAddCardFailed(String meid);
}
