/*
 * Success and error each hand over one string to the implementer.
 */
package com.syvevel.im.Presenter.Im.view;

public interface GroupSettingView {

    void onSuccess(String jsonStr);

    void onError(String jsonStr);
}
