package com.syvevel.im.Presenter.Im.action;

/**
 * Uploads files: start sends the request, stop cancels it.
 */
public interface UploadFilesCommand {
    void start();

    void stop();
}
