package com.syvevel.im.Presenter.Im.view;

/**
 * Receives what was extracted from a shared link (its title, content and image), or the error
 * text.
 */
public interface ShareCallback {
    void onExtractUrlSuccess(String str);

    void onExtractUrlError(String str);
}
