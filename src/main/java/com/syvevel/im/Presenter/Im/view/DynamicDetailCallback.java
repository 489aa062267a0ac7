package com.syvevel.im.Presenter.Im.view;

/**
 * The success and error paths each hand over a single string.
 */
public interface DynamicDetailCallback {
    void onSuccess(String str);

    void onError(String str);
}
