/*
 * Two methods, onSuccess and onError, each consuming a single string value.
 */
package com.syvevel.im.Presenter.Im.view;

public interface MediaCallback {
    void onSuccess(String str);

    void onError(String str);
}
