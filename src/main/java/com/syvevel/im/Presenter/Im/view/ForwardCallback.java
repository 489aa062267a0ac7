/*
 * Upload success carries a list of strings; failure carries one string.
 */
package com.syvevel.im.Presenter.Im.view;

import java.util.ArrayList;

public interface ForwardCallback {
    void onImageUploaded(ArrayList<String> arrayList);

    void onImageUploadFailed(String str);
}
