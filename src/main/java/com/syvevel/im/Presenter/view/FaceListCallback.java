/*
 * Delivers a loaded list of face download entries, or an error message.
 */
package com.syvevel.im.Presenter.view;

import com.syvevel.im.bean.FaceDownloadInfo;

import java.util.ArrayList;

public interface FaceListCallback {
    void onSuccess(ArrayList<FaceDownloadInfo> stickerList);
    void onError(String errorMsg);
}
