/*
 * Creates a ReceivedMsgSocketListener and relays its success and error strings to a ListView.
 * load() runs execute() first and only then installs both callbacks. Each callback is a direct
 * pass-through with no null check or exception handling, so the view must stay non-null for as
 * long as the listener can call back.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.ReceivedMsgListenCommand;
import com.syvevel.im.Presenter.Im.request.ReceivedMsgSocketListener;
import com.syvevel.im.Presenter.Im.view.ListView;

/**
 * 表示层 连接view与model, 用于更新view
 */

public class GetListPresenter  {

    private ListView view;
    private ReceivedMsgListenCommand model;

    public GetListPresenter(ListView view) {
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
