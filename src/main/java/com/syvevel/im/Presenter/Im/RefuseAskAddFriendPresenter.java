/*
 * Builds a RefuseAddFriendInfo request from the constructor strings; refuseAskAddFriend() executes
 * it and then attaches success and error listeners. Both listeners first log the raw result. Each
 * then looks up the view through its weak reference and skips the call if the view has been
 * collected. Success goes to onAddFriendRequested and failure to onRefuseFailed, each with the
 * unparsed result.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.RefuseAddFriendCommand;
import com.syvevel.im.Presenter.Im.request.RefuseAddFriendInfo;
import com.syvevel.im.Presenter.Im.view.RefuseAskAddFriendView;

/**
 * Sends the refusal of a friend request and passes the outcome on. The view is weakly
 * referenced, so it may be gone by the time a callback runs; the request is kept strongly.
 */
public class RefuseAskAddFriendPresenter {
    private String tag = "ImRefuseAskAddFriendPr";
    private WeakReference<RefuseAskAddFriendView> viewRef;
    /**
     * refuseAskAddFriend reads through this weak handle. It cannot clear while the model field
     * below points at the same object.
     */
    private WeakReference<RefuseAddFriendCommand> modelRef;
    private RefuseAddFriendCommand model;

    /**
     * The parameter named viewRef is the view itself; it is wrapped in a WeakReference on the next
     * line.
     */
    public RefuseAskAddFriendPresenter(RefuseAskAddFriendView viewRef, String loginName, String sessionId, String content, String dt, String locationHk, String datainfo) {
        this.viewRef = new WeakReference<>(viewRef);
        this.model = new RefuseAddFriendInfo(loginName, sessionId, content, dt, locationHk, datainfo);
        this.modelRef = new WeakReference<RefuseAddFriendCommand>(this.model);
    }

    public void refuseAskAddFriend() {
        try {
            // Each modelRef.get() below re-reads the reference. Because the model field holds the
            // object strongly, every call returns the same instance.
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().execute();
                ((RefuseAddFriendInfo) modelRef.get()).setSuccessListener(new RefuseAddFriendInfo.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            // A null here means the view was collected, and the result is then
                            // only logged.
                            if (viewRef!=null && viewRef.get()!=null){
                                viewRef.get().onAddFriendRequested(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((RefuseAddFriendInfo) modelRef.get()).setErrorListener(new RefuseAddFriendInfo.ErrorListener() {
                    @Override
                    public void onError(String result) {
                        try {
                            Logger.log(tag, "onError------------》回调获取数据" + result);
                            if (viewRef!=null && viewRef.get()!=null){
                                // A failure passes the raw result string, not an extracted message
                                // field.
                                viewRef.get().onRefuseFailed(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
