/*
 * Starts an AddFriendInfoPresenter request built from a user id, friend id, password, an action
 * value, a message and a group id, and forwards its success or error string unchanged to an
 * AddFriendResultView. The view is held weakly, and heldModel keeps the request reachable behind
 * the weak model reference. model works as a run-once flag: each callback clears it in a finally
 * block, and stop() clears it after stopping the request. After that, later start() and stop()
 * calls do nothing. Exceptions are logged and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.syvevel.im.Presenter.Im.action.AskAddFriendCommand;
import com.syvevel.im.Presenter.Im.view.AddFriendResultView;
import com.log.Logger;

public class ImAskAddFriendPresenter {
    private WeakReference<AddFriendResultView> view;
    private WeakReference<AskAddFriendCommand> model;
    /**
     * Strong reference that prevents the weakly referenced request from being collected before it
     * reports back.
     */
    private AskAddFriendCommand heldModel;
    private String TAG = "ImAskAddFriendPresenter";
    public ImAskAddFriendPresenter(AddFriendResultView view, String user_id, String friend_user_id,String mpwd ,String action , String msg,String group_id) {
        this.view = new WeakReference<AddFriendResultView>(view);
        this.heldModel = new com.syvevel.im.Presenter.Im.request.AddFriendInfoPresenter(user_id,friend_user_id ,mpwd ,action ,msg,group_id);
        this.model = new WeakReference<AskAddFriendCommand>(heldModel);
    }

    public void start(){
        try {
            if (model!=null&&model.get() != null) {
                // This presenter calls start() on its model, not execute() as the AddFriendView
                // presenter does.
                model.get().start();
                ((com.syvevel.im.Presenter.Im.request.AddFriendInfoPresenter) model.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.AddFriendInfoPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(TAG,"onSuccess------------》回调获取数据"+ result);
                            if (view!=null && view.get() != null) {
                                (view.get()).onAskAddFriendSuccess(result);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }finally {
                            // This runs in finally, so model is cleared whether or not the view
                            // call succeeded.
                            if (model!=null)
                                model = null;
                        }
                    }
                });
                ((com.syvevel.im.Presenter.Im.request.AddFriendInfoPresenter) model.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.AddFriendInfoPresenter.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            Logger.log(TAG,"onError------------》回调获取数据"+error);
                            if (view!=null && view.get() != null) {
                                (view.get()).onAskAddFriendError(error);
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
     * Does nothing if a callback has already cleared model; otherwise it stops the request and
     * prevents any restart.
     */
    public void stop(){
        if (model!=null&&model.get() != null) {
            model.get().stop();
            model = null;
        }
    }

}
