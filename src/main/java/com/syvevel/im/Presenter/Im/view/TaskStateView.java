package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of switching card tasks on or off.
 */
public interface TaskStateView {
    void onOnoffSuccess(String result);

    void onOnoffError(String result);
}
