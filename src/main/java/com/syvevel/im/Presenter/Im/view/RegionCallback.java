/*
 * Receives the region list string, or an error string on failure.
 */
package com.syvevel.im.Presenter.Im.view;

public interface RegionCallback {

    void onRegionListSuccess(String jsonString);

    void onRegionListError(String jsonString);
}
