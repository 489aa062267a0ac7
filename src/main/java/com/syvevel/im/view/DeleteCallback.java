package com.syvevel.im.view;

/**
 * A delete request and its completion, each with a string.
 */
public interface DeleteCallback {

	void onDelete(String result);

	void onDeleteDone(String result);
}
