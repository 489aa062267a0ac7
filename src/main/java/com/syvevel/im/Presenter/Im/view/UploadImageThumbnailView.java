/*
 * A thumbnail upload yields a string list on success, one string on error.
 */
package com.syvevel.im.Presenter.Im.view;

import java.util.ArrayList;

public interface UploadImageThumbnailView {
    void onError(String str);

    void onSuccess(ArrayList<String> arrayList);
}
