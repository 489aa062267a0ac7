package com.syvevel.im.Presenter.Im.action;

/**
 * Extracts the title, content and image of a link: start sends the request, stop cancels it.
 */
public interface ExtractUrl {
    void start();

    void stop();
}
