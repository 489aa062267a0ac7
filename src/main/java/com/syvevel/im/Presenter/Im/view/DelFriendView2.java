/*
 * Another success/error pair that hands one string to each callback.
 */
package com.syvevel.im.Presenter.Im.view;

public interface DelFriendView2 {
    void onSuccess(String str);

    void onError(String str);
}
