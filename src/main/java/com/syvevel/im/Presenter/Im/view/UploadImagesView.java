package com.syvevel.im.Presenter.Im.view;

/**
 * Told the result of uploading a moment's pictures: onImagesUploaded on success,
 * onUploadImagesFailed on failure.
 */
public interface UploadImagesView {
    void onImagesUploaded(String data);

    void onUploadImagesFailed(String data);
}
