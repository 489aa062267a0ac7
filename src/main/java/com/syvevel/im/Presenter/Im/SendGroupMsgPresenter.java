/*
 * Sends a group-message request built from the login, session, device id and action key, and
 * forwards its outcome to a GroupSettingView. sendGroupMsg() executes the command, then registers
 * success and error listeners through a cast to SendGroupMsgModelImpl. Both paths give the view
 * the full result string; the error path also logs the "message" value.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.SendGroupMsgCommand;
import com.syvevel.im.Presenter.Im.request.SendGroupMsgModelImpl;
import com.syvevel.im.Presenter.Im.view.GroupSettingView;

public class SendGroupMsgPresenter {
    private SendGroupMsgCommand model;
    private String tag = "ImSendGroupMsgPresenter";
    private GroupSettingView view;

    public SendGroupMsgPresenter(GroupSettingView view, String loginName, String sessionId, String deviceId, String actionKey) {
        this.view = view;
        // The request carries only these four values; no content argument is taken.
        model = new SendGroupMsgModelImpl(loginName,sessionId,deviceId,actionKey);
    }

    /**
     * Exceptions from running the request or attaching the listeners are logged, and the view is
     * not told.
     */
    public void sendGroupMsg() {
        try {
            model.execute();
            ((SendGroupMsgModelImpl) model).setSuccessListener(new SendGroupMsgModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        view.onSuccess(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((SendGroupMsgModelImpl) model).setErrorListener(new SendGroupMsgModelImpl.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        // The whole result goes to onError, not just its "message" field as in
                        // DelFriendPresenter2 and GroupSearchPresenter.
                        view.onError(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
