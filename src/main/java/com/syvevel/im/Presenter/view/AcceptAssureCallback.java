package com.syvevel.im.Presenter.view;

/**
 * The answer of AcceptAssureTask: onAssureAccepted with the reply, onAcceptAssureFailed with the
 * error.
 */
public interface AcceptAssureCallback {
    void onAssureAccepted(String result);
     void onAcceptAssureFailed(String errorMsg);
}
