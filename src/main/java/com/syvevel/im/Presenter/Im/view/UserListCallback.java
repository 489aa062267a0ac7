/*
 * Gets the user list string on success, or an error string instead.
 */
package com.syvevel.im.Presenter.Im.view;

public interface UserListCallback {

    void onSuccess(String userlist_steam);

    void onError(String error_steam);
}
