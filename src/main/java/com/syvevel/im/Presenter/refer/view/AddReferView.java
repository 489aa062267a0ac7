/*
 * Receives the referral outcome: the reply on success, a message on failure.
 */
package com.syvevel.im.Presenter.refer.view;

public interface AddReferView {
    void onSuccess(String result);
     void onError(String errorMsg);
}
