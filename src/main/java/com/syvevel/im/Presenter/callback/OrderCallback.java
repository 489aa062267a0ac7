package com.syvevel.im.Presenter.callback;

/**
 * Two data-free hooks; implementers decide what success and failure trigger.
 */
public interface OrderCallback {
    void onSuccess();
    void onFailure();
}
