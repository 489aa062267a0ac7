/*
 * Success and error callbacks, each receiving a single string value only.
 */
package com.syvevel.im.Presenter.Im.view;

public interface TuhaoTrafficView {
    void onSuccess(String str);

    void onError(String str);
}
