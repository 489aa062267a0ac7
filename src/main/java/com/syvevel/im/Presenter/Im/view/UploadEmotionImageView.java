/*
 * Success returns a list of strings; errors return a single string.
 */
package com.syvevel.im.Presenter.Im.view;

import java.util.ArrayList;

public interface UploadEmotionImageView {
    void onError(String str);

    void onSuccess(ArrayList<String> arrayList);
}
