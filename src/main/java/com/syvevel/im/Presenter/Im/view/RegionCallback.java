package com.syvevel.im.Presenter.Im.view;

/**
 * Both methods receive a string named jsonString, on success or on error.
 */
public interface RegionCallback {

    void onSuccess(String jsonString);

    void onError(String jsonString);
}
