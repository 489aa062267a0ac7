package com.syvevel.im.Presenter.Im.action;

/**
 * Uploads one image: execute sends the request.
 */
public interface UploadImageCommand {
    void execute();
}
