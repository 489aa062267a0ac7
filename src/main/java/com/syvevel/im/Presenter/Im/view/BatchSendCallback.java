package com.syvevel.im.Presenter.Im.view;

/**
 * The outcome is reported as a single string on either path.
 */
public interface BatchSendCallback {
    void onSuccess(String str);

    void onError(String str);
}
