package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to renaming a group (ModifyGroupNamePresenter).
 */
public interface ModifyGroupNameView {
    void onModifySuccess(String result);

    void onModifyError(String error);
}
