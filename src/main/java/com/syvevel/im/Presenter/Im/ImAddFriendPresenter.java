/*
 * Sends a friend request: an AddFriendInfo request built from the user id, friend id, password,
 * mark and message is executed, and its success or error string is passed unchanged to an
 * AddFriendView. The view is held weakly and skipped once collected; modelHolder keeps the request
 * strongly reachable behind the weak model reference. Both callbacks log the raw string before
 * forwarding it. Since there is no stop() and model is never cleared, calling start() again calls
 * execute() on the same request and registers fresh callbacks.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.syvevel.im.Presenter.Im.action.AddFriendCommand;
import com.syvevel.im.Presenter.Im.view.AddFriendView;
import com.log.Logger;

public class ImAddFriendPresenter {
    private WeakReference<AddFriendView> view;
    private WeakReference<AddFriendCommand> model;
    /**
     * Strong hold on the request; without it the weak model reference could be cleared, and
     * start() would then skip the request entirely.
     */
    private AddFriendCommand modelHolder;
    private String TAG = "ImAddFriendPresenter";
    public ImAddFriendPresenter(AddFriendView view, String user_id, String friend_user_id,String mpwd ,String mark , String msg) {
        this.view = new WeakReference<AddFriendView>(view);
        this.modelHolder = new com.syvevel.im.Presenter.Im.request.AddFriendInfo(user_id,friend_user_id ,mpwd ,mark ,msg);
        this.model = new WeakReference<AddFriendCommand>(modelHolder);
    }

    public void start(){
        try {
            if (model!=null&&model.get() != null) {
                model.get().execute();
                ((com.syvevel.im.Presenter.Im.request.AddFriendInfo) model.get()).setSuccessCallback(new com.syvevel.im.Presenter.Im.request.AddFriendInfo.SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            Logger.log(TAG,"onSuccess------------》回调获取数据"+s);
                            if (view!=null && view.get() != null) {
                                (view.get()).onAddFriendSuccess(s);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }
                    }
                });
                ((com.syvevel.im.Presenter.Im.request.AddFriendInfo) model.get()).setErrorCallback(new com.syvevel.im.Presenter.Im.request.AddFriendInfo.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // Unlike several other presenters, the error is logged raw rather than
                            // through its "message" value.
                            Logger.log(TAG,"onError------------》回调获取数据"+error);
                            if (view!=null && view.get() != null) {
                                (view.get()).onAddFriendError(error);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }

    }

}
