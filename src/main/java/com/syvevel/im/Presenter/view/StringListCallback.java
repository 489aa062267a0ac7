/*
 * Delivers a list of strings on success, or an error message on failure.
 */
package com.syvevel.im.Presenter.view;

import java.util.ArrayList;

public interface StringListCallback {
    void onSuccess(ArrayList<String> stickerList);
   void onError(String errorMsg);
}
