/*
 * Passes uid, token, mobile_list, a group name and other fields to a PullFriendToGroup request and
 * reports the outcome to a weakly held GroupCreateCallback. pullFriendToGroup() starts the request
 * and registers success and error listeners. Each listener logs the result, calls
 * showGetPullFriendSuccess or showGetPullFriendError if the callback object is still reachable,
 * and then clears presenter in a finally block. cancel() stops a pending request and clears
 * presenter as well, so after either a callback or a cancel this instance cannot start anything.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.PullFriendToGroupCommand;
import com.syvevel.im.Presenter.Im.request.PullFriendToGroup;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PullFriend2GroupPresenter {

    /**
     * The request is also kept strongly in model. Once cleared after a callback, both
     * pullFriendToGroup() and cancel() do nothing.
     */
    private WeakReference<PullFriendToGroupCommand> presenter;
    /**
     * Strong reference that keeps the request alive; clearing presenter does not release it while
     * this presenter exists.
     */
    private PullFriendToGroupCommand model;
    /**
     * Weak so the presenter does not keep the callback object alive; a collected one is skipped.
     */
    private WeakReference<GroupCreateCallback> view;
    private String logTag = "PullFriend2GroupPresenter";

    public PullFriend2GroupPresenter(GroupCreateCallback view, String uid, String token, ArrayList<String> mobile_list, String groupName, String allow_find, String versionCode) {
        this.view = new WeakReference<GroupCreateCallback>(view);
        this.model = new PullFriendToGroup(uid, token, mobile_list, groupName, allow_find, versionCode);
        this.presenter = new WeakReference<PullFriendToGroupCommand>(this.model);
    }

    public void pullFriendToGroup() {
        try {
            // If the request was already cleared, nothing is started and no callback will arrive.
            if(null!=presenter&&null!=presenter.get()){
                presenter.get().start();
                ((PullFriendToGroup) presenter.get()).setSuccessListener(new PullFriendToGroup.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The full success payload is logged before being passed on.
                            Logger.log(logTag, "onSuccess------------》回调获取数据" + result);
                            if(null!=view&&null!=view.get()) {
                                view.get().showGetPullFriendSuccess(result);
                            }
                        } catch (Exception e) {
                            Logger.log( logTag, e.toString());
                        }finally {
                            // the request is released after its single callback
                            if(null!=presenter){
                                presenter=null;
                            }
                        }
                    }
                });
                ((PullFriendToGroup) presenter.get()).setErrorListener(new PullFriendToGroup.ErrorListener() {
                    @Override
                    public void onError(String result) {
                        try {
                            // Only the "message" field goes to the log; if reading it throws,
                            // showGetPullFriendError is skipped, but finally still clears
                            // presenter.
                            Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                            if (null != view && null != view.get()) {
                                view.get().showGetPullFriendError(result);
                            }
                        } catch (Exception e) {
                            Logger.log( logTag, e.toString());
                        } finally {
                            if (null != presenter) {
                                presenter = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log( logTag, e.toString());
        }
    }


    public void cancel() {
        // Does nothing once a callback has cleared presenter, so stop() is not sent after a result
        // has arrived.
        if(null!=presenter&&null!=presenter.get()) {
            presenter.get().stop();
            presenter = null;
        }
    }
}
