/*
 * Receives the province list string, or the error string on failure.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ProvinceCallback {
    void onProvinceListSuccess(String str);

    void onProvinceListError(String str);
}
