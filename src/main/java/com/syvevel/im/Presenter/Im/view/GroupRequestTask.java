/*
 * Gets a string result through onSuccess, or an error through onError.
 */
package com.syvevel.im.Presenter.Im.view;

public interface GroupRequestTask {

    void onSuccess(String requestTask_r);

    void onError(String error);
}
