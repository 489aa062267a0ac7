package com.syvevel.im.Presenter.Im.view;

/**
 * Told the result of deleting a moment: onDynamicDeleted on success, onDeleteDynamicFailed on
 * failure.
 */
public interface DelDynamicView {
    void onDynamicDeleted(String data);

    void onDeleteDynamicFailed(String data);
}
