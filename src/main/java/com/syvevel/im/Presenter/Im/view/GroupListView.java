package com.syvevel.im.Presenter.Im.view;

/**
 * The share-to-group screen as ExtractUrlPresenter's view (it declares its own nested
 * ShareCallback, which hides this package's): the same callbacks as ShareCallback.
 */
public interface GroupListView extends ShareCallback {
}
