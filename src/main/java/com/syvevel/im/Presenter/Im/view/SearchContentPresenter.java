/*
 * Declares only two callbacks, onSuccess and onError, each taking a string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface SearchContentPresenter {
    void onSuccess(String str);

    void onError(String str);
}
