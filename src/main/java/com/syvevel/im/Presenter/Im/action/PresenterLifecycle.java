/*
 * Contract of two no-argument calls, start and stop, returning nothing.
 */
package com.syvevel.im.Presenter.Im.action;

public interface PresenterLifecycle {
    void start();

    void stop();
}
