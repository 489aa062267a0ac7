package com.syvevel.im.Presenter.callback;

/**
 * Paired hooks carry no selection; implementers must track it.
 */
public interface SelectCallback {

    void onSuccess();
    void onFailure();
}
