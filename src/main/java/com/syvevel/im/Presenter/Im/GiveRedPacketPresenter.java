/*
 * Builds a GiveRedPacketPresenter request from the sender, password, amounts, count, blessing,
 * receiver and group fields, starts it, and passes its success or error string to an
 * EnvelopCallback. The view is held weakly. The request is reachable through both heldModel and
 * the weak model field, and model also serves as a run-once flag. Once either callback finishes,
 * or once stop() runs, model is null, so any later start() or stop() does nothing. Exceptions are
 * logged and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.GiveRedPacketCommand;
import com.syvevel.im.Presenter.Im.view.EnvelopCallback;
import com.log.Logger;

public class GiveRedPacketPresenter {
    private WeakReference<EnvelopCallback> view;
    private WeakReference<GiveRedPacketCommand> model;
    /**
     * Keeps the request strongly reachable, so the weak model reference stays valid until model
     * itself is set to null.
     */
    private GiveRedPacketCommand heldModel;
    private String TAG = "GiveRedPacketPresenter";
    public GiveRedPacketPresenter(EnvelopCallback view, String user_id, String user_id1, String mpwd, String total_money, String cnt, String isspecial, String blessing, String receiver, String isgroup, String groupid, String money, String volume, String redenvelope_amt) {
        this.view = new WeakReference<EnvelopCallback>(view);
        // The assignment inside the WeakReference constructor stores the request in heldModel
        // first, so one object backs both fields.
        this.model = new WeakReference<GiveRedPacketCommand>(this.heldModel = new com.syvevel.im.Presenter.Im.request.GiveRedPacketPresenter(user_id, user_id1, mpwd, total_money, cnt, isspecial, blessing, receiver, isgroup, groupid, money, volume, redenvelope_amt));
    }

    public void start(){
        try {
            if (model!=null&&model.get() != null) {
                model.get().start();
                ((com.syvevel.im.Presenter.Im.request.GiveRedPacketPresenter) model.get()).setSuccessCallback(new com.syvevel.im.Presenter.Im.request.GiveRedPacketPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            if (view!=null && view.get() != null) {
                                (view.get()).onGiveRedPacketSuccess(s);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }finally {
                            // This is cleared in finally, so it runs even when the view call
                            // throws; heldModel still refers to the request afterwards.
                            if (model!=null)
                                model = null;
                        }
                    }
                });
                ((com.syvevel.im.Presenter.Im.request.GiveRedPacketPresenter) model.get()).setErrorCallback(new com.syvevel.im.Presenter.Im.request.GiveRedPacketPresenter.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(error, "message"));
                            if (view!=null && view.get() != null) {
                                (view.get()).onGiveRedPacketError(error);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }finally {
                            if (model!=null)
                                model = null;
                        }
                    }
                });
            }
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }
    }
    /**
     * Stops the request only if it has not already reported back; setting model to null afterwards
     * turns a second stop() or a later start() into a no-op.
     */
    public void stop(){
        if (model!=null&&model.get() != null) {
            model.get().stop();
            model = null;
        }
    }

}
