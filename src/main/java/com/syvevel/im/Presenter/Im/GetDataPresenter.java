/*
 * Starts a ReceivedMsgSocketListener and forwards each success or error string it reports to a
 * GroupMemberView. The constructor creates the listener, and load() calls execute() and then
 * registers the two callbacks. Nothing here catches exceptions, so a null view or a throwing view
 * method propagates to whoever invokes the callback.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.ReceivedMsgListenCommand;
import com.syvevel.im.Presenter.Im.request.ReceivedMsgSocketListener;
import com.syvevel.im.Presenter.Im.view.GroupMemberView;

/**
 * 表示层 连接view与model, 用于更新view
 */

public class GetDataPresenter  {

    private GroupMemberView view;
    private ReceivedMsgListenCommand model;

    public GetDataPresenter(GroupMemberView view) {
        this.model = new ReceivedMsgSocketListener();
        this.view = view;
    }

    public void load() {
        model.execute();
        ((ReceivedMsgSocketListener)model).setSuccessCallback(new ReceivedMsgSocketListener.ReceivedMsgListenerSuccessCallback() {

            @Override
            public void onSuccess(String data) {
                view.onSuccess(data);
            }
        });
        ((ReceivedMsgSocketListener)model).setErrorCallback(new ReceivedMsgSocketListener.ReceivedMsgListenerErrorCallback() {
            @Override
            public void onError(String error) {
                view.onError(error);
            }
        });
    }
}
