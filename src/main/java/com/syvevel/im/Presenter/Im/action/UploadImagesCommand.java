package com.syvevel.im.Presenter.Im.action;

/**
 * Uploads a moment's pictures (UploadImagesPresenter): execute sends the request.
 */
public interface UploadImagesCommand {
    void execute();
}
