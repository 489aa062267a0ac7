/*
 * Receives a group search result string, or an error string instead.
 */
package com.syvevel.im.Presenter.Im.view;

public interface GroupSearchView {

    void onSuccess(String jsonStr);

    void onError(String jsonStr);
}
