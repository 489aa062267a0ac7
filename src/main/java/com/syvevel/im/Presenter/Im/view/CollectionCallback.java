/*
 * Reports success or error, passing one string to each method.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CollectionCallback {
    void onSuccess(String str);

    void onError(String str);
}
