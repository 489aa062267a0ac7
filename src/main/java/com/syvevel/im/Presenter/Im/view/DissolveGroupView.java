package com.syvevel.im.Presenter.Im.view;

/**
 * Implementers must supply both methods, and each receives a single string.
 */
public interface DissolveGroupView {
    void onSuccess(String str);

    void onError(String str);
}
