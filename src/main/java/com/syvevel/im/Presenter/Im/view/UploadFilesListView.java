/*
 * Upload outcome arrives via onFileUploaded or onUploadFailed, each with a string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface UploadFilesListView {

    void onFileUploaded(String list_steam);

    void onUploadFailed(String error_steam);
}
