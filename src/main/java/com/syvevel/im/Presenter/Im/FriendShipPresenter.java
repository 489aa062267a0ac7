/*
 * Runs a friend-relationship lookup through a GetFriendShipPresenter command and relays its string
 * result or error to a FriendCheckCallback. The constructor builds the command and holds it
 * strongly in model, so the weak task reference stays filled. fetch starts the command and then
 * registers a success listener and an error listener. Each listener forwards to the view if the
 * view is still reachable, then clears task in finally. After a callback or cancel has cleared
 * task, later fetch and cancel calls do nothing.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.FriendShipCommand;
import com.syvevel.im.Presenter.Im.request.GetFriendShipPresenter;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;

/**
 * 获取好友关系逻辑控制器
 */
public class FriendShipPresenter {

    private String logTag = "ImGetFriendShipPresr";
    /**
     * Every call on the command goes through this weak handle. Nulling it marks the request as
     * finished or cancelled, while model keeps the object itself reachable.
     */
    private WeakReference<FriendShipCommand> task;
    private FriendShipCommand model;
    /**
     * Held weakly so the presenter does not keep the callback alive; if the callback has been
     * collected, the result is simply not delivered.
     */
    private WeakReference<FriendCheckCallback> view;

    public FriendShipPresenter(FriendCheckCallback callback, String userId, String token, String friendPhone, String bachannel,  String bid) {
        this.view = new WeakReference<FriendCheckCallback>(callback);
        this.model = new GetFriendShipPresenter(userId, token, friendPhone, bachannel, bid);
        this.task = new WeakReference<FriendShipCommand>(this.model);
    }

    public void fetch() {
        try {
            if (task != null && task.get() != null) {
                task.get().start();
                ((GetFriendShipPresenter) task.get()).setOnSuccessListener(new GetFriendShipPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.print(logTag, "onSuccess------------》回调获取数据" + result);
                            if (view != null && view.get() != null) {
                                // The raw result string is passed on without parsing.
                                view.get().onFriendCheckSuccess(result) ;
                            }
                        } catch (Exception e) {
                            Logger.print(logTag, e.toString());
                        } finally {
                            // Because this runs in finally, task is cleared even when the view
                            // call throws, ending this request.
                            if (task != null) {
                                task = null;
                            }
                        }
                    }
                });
                ((GetFriendShipPresenter) task.get()).setOnErrorListener(new GetFriendShipPresenter.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            Logger.print(logTag, "onError------------》回调获取数据" + error);
                            if (view != null && view.get() != null) {
                                view.get().onFriendCheckFailed(error);
                            }
                        } catch (Exception e) {
                            Logger.print(logTag, e.toString());
                        } finally {
                            if (task != null) {
                                task = null;
                            }
                        }
                    }

                });
            }
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }

    public void cancel() {
        // Stops the command only while it is still pending. Nulling task turns a repeat cancel, or
        // a later fetch, into a no-op.
        if (task != null && task.get() != null) {
            task.get().stop();
            task = null;
        }
    }
}
