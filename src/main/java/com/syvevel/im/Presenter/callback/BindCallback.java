package com.syvevel.im.Presenter.callback;

/**
 * Two parameterless outcome hooks; binding data stays in implementer fields.
 */
public interface BindCallback {

    void onSuccess();
    void onFailure();
}
