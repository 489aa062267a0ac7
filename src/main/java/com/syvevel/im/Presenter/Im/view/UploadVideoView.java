/*
 * Receives the video upload result or the error as a string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface UploadVideoView {
    void onSuccess(String str);

    void onError(String str);
}
