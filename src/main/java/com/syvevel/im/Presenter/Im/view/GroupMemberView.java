/*
 * Minimal outcome listener, onSuccess or onError, each with one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface GroupMemberView {

    void onSuccess(String str);
    void onError(String str);
}
