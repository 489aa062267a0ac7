/*
 * Told of the share-video outcome through onSuccess or onError strings.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ShareVideoCallback {
    void onSuccess(String str);

    void onError(String str);
}
