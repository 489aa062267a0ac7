package com.syvevel.im.Presenter.Im.view;

/**
 * Receives one collection entry: onCollectionLoaded with the reply data, onCollectionFailed with
 * the error text.
 */
public interface GetCollectionView {
    void onCollectionLoaded(String data);

    void onCollectionFailed(String error);
}
