package com.syvevel.im.Presenter.callback;

/**
 * Paired outcome hooks; neither passes data, so implementers hold whatever they report.
 */
public interface RefreshCallback {
    void onSuccess();
    void onFailure();
}
