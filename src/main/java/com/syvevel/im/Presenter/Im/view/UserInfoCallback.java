/*
 * Loaded user info arrives as a UserInfo object, and failures as a string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;

public interface UserInfoCallback {

    void onUserInfoLoaded(UserInfo userInfo);

    void onUserInfoFailed(String error_steam);
}
