package com.syvevel.im.Presenter.Im.action;

/**
 * Uploads files: start sends the request, stop cancels it.
 */
public interface ImCommand087 {
    void start();

    void stop();
}
