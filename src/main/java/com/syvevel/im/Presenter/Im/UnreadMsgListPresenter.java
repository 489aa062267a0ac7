package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.view.LoadCallback;

/**
 * The unread-message list request that AppStart holds while it waits for a session; detachView
 * drops the screen so a late reply reaches nothing.
 */
public class UnreadMsgListPresenter {
    private LoadCallback view;

    public UnreadMsgListPresenter(LoadCallback view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
