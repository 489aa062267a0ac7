package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to taking on a task (AddMyTaskPresenter): onShow on success, onHide with the error.
 */
public interface AddMyTaskView {
    void onShow(String result);

    void onHide(String result);
}
