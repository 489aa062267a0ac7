/*
 * Plain success/error callback pair, each taking one string argument.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ChatPresenterView {
    void onSuccess(String str);

    void onError(String str);
}
