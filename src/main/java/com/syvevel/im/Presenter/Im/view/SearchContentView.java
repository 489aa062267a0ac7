/*
 * Receives the content search outcome as a success or error string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface SearchContentView {

    void onSuccess(String jsonStr);

    void onError(String jsonStr);
}
