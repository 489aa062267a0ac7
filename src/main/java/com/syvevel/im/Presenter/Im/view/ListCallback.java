/*
 * String callbacks for the two outcomes, onSuccess and onError, respectively.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ListCallback {
    void onSuccess(String str);

    void onError(String str);
}
