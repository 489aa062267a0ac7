package com.syvevel.im.Presenter.view;

/**
 * The methods carry a Delete prefix, so they do not clash with plain onSuccess/onError.
 */
public interface DeleteCallback {
    void onDeleteSuccess(String result);
     void onDeleteError(String errorMsg);
}
