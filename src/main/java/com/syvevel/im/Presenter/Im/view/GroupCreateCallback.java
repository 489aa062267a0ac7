package com.syvevel.im.Presenter.Im.view;

/**
 * One string per outcome, unlike GroupCreateCallback2, whose success method has its own name.
 */
public interface GroupCreateCallback {
    void onSuccess(String str);

    void onError(String str);
}
