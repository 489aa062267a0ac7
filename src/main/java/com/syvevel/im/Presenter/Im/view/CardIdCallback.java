/*
 * One string goes to onSuccess or onError, depending on outcome.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CardIdCallback {
    void onSuccess(String str);

    void onError(String str);
}
