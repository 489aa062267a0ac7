package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to setting a friend's remark name (SetFriendMarkPresenter).
 */
public interface SetFriendMarkView {
    void onSuccess(String result);

    void onFailure(String error);
}
