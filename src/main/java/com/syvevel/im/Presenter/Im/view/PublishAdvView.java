package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of publishing an ad on the card.
 */
public interface PublishAdvView {
    void onAdvPublished(String result);

    void onPublishAdvFailed(String result);
}
