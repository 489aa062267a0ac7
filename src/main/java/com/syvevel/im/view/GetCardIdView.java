package com.syvevel.im.view;

/**
 * The card id lookup (GetCardIdPresenter): onCardIdLoaded with the card id, onCardIdFailed
 * with the error reply.
 */
public interface GetCardIdView {

	void onCardIdLoaded(String type);
	void onCardIdFailed(String type);
}
