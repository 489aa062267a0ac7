/*
 * The friend-check outcome arrives as one string, success or failure.
 */
package com.syvevel.im.Presenter.Im.view;

public interface FriendCheckCallback {

    void onFriendCheckSuccess(String jsonString);

    void onFriendCheckFailed(String jsonString);
}
