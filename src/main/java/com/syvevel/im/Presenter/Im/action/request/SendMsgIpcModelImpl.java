package com.syvevel.im.Presenter.Im.action.request;

import com.syvevel.im.Presenter.Im.request.SendMsgModelImpl;

/**
 * The send model of the message process (SendMsgPresenter4ManyIpc): the same send as
 * SendMsgModelImpl, with its SuccessCallback and ErrorCallback.
 */
public class SendMsgIpcModelImpl extends SendMsgModelImpl {

    public SendMsgIpcModelImpl(String userId, String targetId, int msgType, String content, String fileUrl,
                               String extra1, String extra2, String extra3, String extra4, String extra5,
                               String extra6, String extra7, String extra8) {
        super(userId, targetId, msgType, content, fileUrl, extra1, extra2, extra3, extra4, extra5, extra6, extra7,
                extra8);
    }
}
