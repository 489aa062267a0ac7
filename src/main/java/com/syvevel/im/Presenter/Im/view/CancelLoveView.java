package com.syvevel.im.Presenter.Im.view;

/**
 * Told the result of taking back a like: onLoveCancelled on success, onCancelLoveFailed on failure.
 */
public interface CancelLoveView {
    void onLoveCancelled(String data);

    void onCancelLoveFailed(String data);
}
