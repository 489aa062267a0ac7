package com.syvevel.im.Presenter.Im.view;

/**
 * Two string callbacks, with no other methods to implement.
 */
public interface EnvelopCallback {
    void onSuccess(String str);

    void onError(String str);
}
