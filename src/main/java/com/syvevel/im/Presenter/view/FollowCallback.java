/*
 * Reports a string reply on success, or an error message on failure.
 */
package com.syvevel.im.Presenter.view;

public interface FollowCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
