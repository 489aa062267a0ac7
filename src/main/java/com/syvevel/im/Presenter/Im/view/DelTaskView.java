package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to deleting one of the user's tasks (DelTaskPresenter): onShow on success, onHide with the error.
 */
public interface DelTaskView {
    void onShow(String result);

    void onHide(String result);
}
