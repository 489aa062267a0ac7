/*
 * Success passes one string, groupSid; onError passes a different string instead.
 */
package com.syvevel.im.Presenter.Im.view;

public interface GroupCreateCallback2 {
    void onGroupCreateSuccess(String groupSid);

    void onError(String jsonStr);
}
