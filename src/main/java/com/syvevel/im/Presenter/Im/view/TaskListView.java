package com.syvevel.im.Presenter.Im.view;

/**
 * The success payload is a raw string, so implementers parse it themselves.
 */
public interface TaskListView {
    void onSuccess(String str);

    void onError(String str);
}
