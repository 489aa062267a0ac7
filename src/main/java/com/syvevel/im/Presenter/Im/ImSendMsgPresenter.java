/*
 * Builds one SendMsgModelImpl from the message fields passed to the constructor and starts it when
 * send() is called. The outcome is only logged under logTag: neither callback passes the result
 * anywhere else, and no view is held. Any exception thrown while starting the request or
 * registering callbacks is caught and logged, so send() does not propagate exceptions.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.im.Presenter.Im.request.SendMsgModelImpl;
import java.lang.ref.WeakReference;

public class ImSendMsgPresenter {

    /**
     * Read by send(); the request itself is kept strongly in model.
     */
    private WeakReference<SendMsgCommand> presenter;
    /**
     * Strong reference that keeps the request reachable for as long as this presenter lives, so
     * the weak reference is not cleared before then.
     */
    private SendMsgCommand model;
    private String logTag = "ImSendMsgPresenter4Tips";

    public ImSendMsgPresenter(String recver, String roomId, int type, String recverName, String recverImg, String msg, String groupId, String friendId, String Fromsrc, String redid, String grouptype, String filename, String filesize) {
        this.model = new SendMsgModelImpl( recver,  roomId,  type,  recverName,  recverImg,  msg,  groupId,  friendId,  Fromsrc, redid,grouptype,filename,filesize);
        this.presenter = new WeakReference<SendMsgCommand>(this.model);
    }

    public void send() {
        try {
            // Both checks pass while model is set; presenter.get() is read again for each cast
            // below, which works because model keeps the request alive.
            if(null!=presenter&&null!=presenter.get()){
                presenter.get().start();
                ((SendMsgModelImpl) presenter.get()).setSuccessListener(new SendMsgModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(logTag, "onSuccess------------》回调获取数据" + result);
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }
                    }
                });
                ((SendMsgModelImpl) presenter.get()).setErrorListener(new SendMsgModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            Logger.log(logTag, "onError------------》回调获取数据" + result);
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }
}
