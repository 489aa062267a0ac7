package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the task list (GetAllTaskPresenter): onSuccess with the reply, onFailure2 with the error.
 */
public interface GetAllTaskView {
    void onSuccess(String result);

    void onFailure2(String result);
}
