/*
 * Shows the pull-friend result or error, each as a single string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface GroupCreateCallback {
    void showGetPullFriendSuccess(String str);

    void showGetPullFriendError(String str);
}
