package com.syvevel.im.Presenter.callback;

/**
 * Paired hooks with no parameters; saved data stays with the implementer.
 */
public interface SaveCallback {

    void onSuccess();
    void onFailure();
}
