/*
 * Starts a SetMsgReadRequest for the given type, reciver, roomid, friendID and groupID and passes
 * its result string to a ChatPresenterCallback. setRead() calls execute() and then registers a
 * success and an error callback. Each callback logs the whole result under logTag before passing
 * it to view.onSuccess or view.onError. All exceptions are caught and logged.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetMsgReadCommand;
import com.syvevel.im.Presenter.Im.request.SetMsgReadRequest;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;

public class SetReadMsgPresenter {

    /**
     * Created as SetMsgReadRequest, so the two casts in setRead() succeed.
     */
    private SetMsgReadCommand presenter;
    private ChatPresenterCallback view;
    private String logTag = "ImSetReadMsgPresenter";

    public SetReadMsgPresenter(ChatPresenterCallback view, String type, String reciver, String roomid, String friendID, String groupID) {
        this.view=view;
        this.presenter = new SetMsgReadRequest(type, reciver,  roomid,  friendID, groupID);
    }

    public void setRead() {
        try {
            presenter.execute();
            ((SetMsgReadRequest) presenter).setSuccessCallback(new SetMsgReadRequest.SetMsgReadSuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(logTag, "onSuccess------------》回调获取数据" + result);
                        view.onSuccess(result);
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            });
            ((SetMsgReadRequest) presenter).setErrorCallback(new SetMsgReadRequest.SetMsgReadErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        // The whole error string is logged with no JSON field extraction, so only
                        // the log call itself can throw before view.onError is reached.
                        Logger.log(logTag, "onError------------》回调获取数据" + result);
                        view.onError(result);
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }
}
