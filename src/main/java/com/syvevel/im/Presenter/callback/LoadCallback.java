package com.syvevel.im.Presenter.callback;

/**
 * Two hooks without arguments; any result must travel through the implementer's own fields.
 */
public interface LoadCallback {

    void onSuccess();
    void onFailure();

}
