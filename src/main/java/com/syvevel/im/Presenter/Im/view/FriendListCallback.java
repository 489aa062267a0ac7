package com.syvevel.im.Presenter.Im.view;

/**
 * Unlike FriendListView, success here delivers a raw string rather than GroupMember objects.
 */
public interface FriendListCallback {
    void onSuccess(String str);

    void onError(String str);
}
