/*
 * Told of a send result through onSendSuccess or onSendError.
 */
package com.syvevel.im.Presenter.Im.view;

public interface BatchSendCallback {
    void onSendSuccess(String str);

    void onSendError(String str);
}
