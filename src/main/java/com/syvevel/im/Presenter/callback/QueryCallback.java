package com.syvevel.im.Presenter.callback;

/**
 * Both hooks take no arguments, so query results need another path.
 */
public interface QueryCallback {
    void onSuccess();
    void onFailure();
}
