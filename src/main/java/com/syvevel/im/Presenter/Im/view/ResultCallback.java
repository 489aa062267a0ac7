/*
 * Success passes a result string; failure passes an error string instead.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ResultCallback {

    void onSuccess(String result);

    void onError(String error);
}
