/*
 * Sends a SendRedpacketModelImpl request built from the eleven constructor strings and reports its
 * result to a weakly held SendSystemRedpacketView. sendSystemRedpacket() starts the request
 * through the weak handle, then attaches a success listener that calls onSuccess and an error
 * listener that logs the "message" field and calls onFailure. Exceptions from starting,
 * registering or a callback are logged under logTag, and presenter is never set to null in this
 * class.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SendSystemRedpacketCommand;
import com.syvevel.im.Presenter.Im.request.SendRedpacketModelImpl;
import com.syvevel.im.Presenter.Im.view.SendSystemRedpacketView;
import java.lang.ref.WeakReference;

public class SendSystemRedpacketPresenter {

    /**
     * The request is also kept strongly in model. The handler is held only weakly, so the presenter
     * does not keep it alive; a collected handler is skipped in callbacks.
     */
    private WeakReference<SendSystemRedpacketCommand> presenter;
    /**
     * Keeps the request strongly reachable; the class never clears it, so the weak handle stays
     * valid.
     */
    private SendSystemRedpacketCommand model;
    private WeakReference<SendSystemRedpacketView> view;
    private static final String logTag = "SendSystemRedpacketPresenter";

    public SendSystemRedpacketPresenter(SendSystemRedpacketView view, String recver, String roomId, String msg, String groupId, String friendId, String redid, String pretype, String fromSrc, String password, String groupName, String grouptype) {
        this.view = new WeakReference<SendSystemRedpacketView>(view);
        // The request is built without the view; results reach the view only through the listeners
        // set in sendSystemRedpacket().
        this.model = new SendRedpacketModelImpl(recver, roomId, msg, groupId, friendId, redid, pretype, fromSrc, password, groupName,grouptype);
        this.presenter = new WeakReference<SendSystemRedpacketCommand>(this.model);
    }

    public void sendSystemRedpacket() {
        try {
            if(null!=presenter&&null!=presenter.get()){
                presenter.get().execute();
                ((SendRedpacketModelImpl) presenter.get()).setSuccessListener(new SendRedpacketModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            if(null!=view&&null!=view.get()) {
                                view.get().onSuccess(result);
                            }
                        } catch (Exception e) {
                            Logger.log( logTag, e.toString());
                        }
                    }
                });
                ((SendRedpacketModelImpl) presenter.get()).setErrorListener(new SendRedpacketModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            // If reading "message" from result throws, onFailure is not called;
                            // the exception is only logged.
                            Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                            if(null!=view&&null!=view.get()) {
                                view.get().onFailure(result);
                            }
                        } catch (Exception e) {
                            Logger.log( logTag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log( logTag, e.toString());
        }
    }
}
