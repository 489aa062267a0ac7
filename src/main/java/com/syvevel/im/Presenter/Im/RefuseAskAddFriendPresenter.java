package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ImCommand059;
import com.syvevel.im.Presenter.Im.request.RefuseAddFriendInfo;
import com.syvevel.im.Presenter.Im.view.RefuseAskAddFriendView;

/**
 * Sends the refusal of a friend request and passes the outcome on. The view and the request are
 * weakly referenced, so either may be gone by the time a callback runs.
 */
public class RefuseAskAddFriendPresenter {
    private String tag = "ImRefuseAskAddFriendPr";
    private WeakReference<RefuseAskAddFriendView> viewRef;
    private WeakReference<ImCommand059> modelRef;

    /**
     * Parameter order differs from the other presenters: content comes before dt and locationHk,
     * matching the RefuseAddFriendInfo constructor.
     */
    public RefuseAskAddFriendPresenter(RefuseAskAddFriendView viewRef, String loginName, String sessionId, String content, String dt, String locationHk, String datainfo) {
        this.viewRef = new WeakReference<>(viewRef);
        this.modelRef = new WeakReference<ImCommand059>(new RefuseAddFriendInfo(loginName, sessionId, content, dt, locationHk, datainfo));
    }

    public void refuseAskAddFriend() {
        try {
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().execute();
                ((RefuseAddFriendInfo) modelRef.get()).setSuccessListener(new RefuseAddFriendInfo.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            // If the view has been collected, the result is only logged.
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
                                // Unlike most presenters here, the raw error result is passed on
                                // unparsed.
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
