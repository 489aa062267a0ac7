/*
 * Outcome goes to onDelGroupMemberSuccess or onDelGroupMemberFailure, one string each.
 */
package com.syvevel.im.Presenter.Im.view;

public interface DelGroupMemberView {
    void onDelGroupMemberSuccess(String str);

    void onDelGroupMemberFailure(String str);
}
