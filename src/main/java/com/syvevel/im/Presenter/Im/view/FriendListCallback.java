/*
 * Reports group creation success or error; each callback takes a string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface FriendListCallback {
    void onCreateGroupSuccess(String str);

    void onCreateGroupError(String str);
}
