/*
 * String callbacks for success and error; neither returns a value.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CardNoCallback {
    void onSuccess(String jsonString);

    void onError(String jsonString);
}
