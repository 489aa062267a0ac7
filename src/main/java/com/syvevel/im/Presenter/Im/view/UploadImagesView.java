package com.syvevel.im.Presenter.Im.view;

/**
 * Told the result of uploading a moment's pictures: onShow on success, onHide on failure.
 */
public interface UploadImagesView {
    void onShow(String data);

    void onHide(String data);
}
