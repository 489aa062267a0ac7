/*
 * search() executes the request built in the constructor, then attaches callbacks through a cast
 * to JoinGroupPresenter. Success hands the raw result to onGroupCreateSuccess, while error hands
 * only the "message" value read by JsonHelper.getString2 to onError. Each callback checks the weak
 * view reference first, so when the view has been collected the outcome is logged and dropped.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.JoinGroupCommand;
import com.syvevel.im.Presenter.Im.request.JoinGroupPresenter;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;

/**
 * Runs a join-group request and passes its outcome to a GroupCreateCallback2. The view is held
 * only through a weak reference, so this presenter never keeps it alive; the request is kept
 * strongly.
 */
public class SearchGroupPresenter {
    /**
     * GroupSearchPresenter uses the same tag text, so logs from the two cannot be told apart by
     * tag.
     */
    private String tag = "ImSearchGroupPresenter";
    private WeakReference<JoinGroupCommand> modelRef;
    /**
     * This strong hold keeps modelRef from clearing before or during search.
     */
    private JoinGroupCommand model;
    private WeakReference<GroupCreateCallback2> viewRef;

    public SearchGroupPresenter(GroupCreateCallback2 view, String loginName, String sessionId, String dt, String locationHk, String content) {
        viewRef = new WeakReference<>(view);
        // The five strings go straight to the request. search later casts the command back to
        // JoinGroupPresenter, so this concrete type must be kept.
        model = new JoinGroupPresenter(loginName, sessionId, dt, locationHk, content);
        modelRef = new WeakReference<JoinGroupCommand>(model);
    }

    public void search() {
        try {
            // The constructor sets the strong field, and nothing in this class nulls modelRef, so
            // this check passes on every call.
            if (modelRef != null && modelRef.get() != null) {
              modelRef.get().execute();
                ((JoinGroupPresenter) modelRef.get()).setSuccessCallback(new JoinGroupPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            if (viewRef!=null && viewRef.get()!=null){
                                viewRef.get().onGroupCreateSuccess(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((JoinGroupPresenter) modelRef.get()).setErrorCallback(new JoinGroupPresenter.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            // getString2 runs twice on the same result, once for the log and once
                            // for the view. If either call throws, the catch logs it and the view
                            // is not called.
                            Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                            if (viewRef!=null && viewRef.get() != null){
                                viewRef.get().onError(JsonHelper.getString2(result,"message"));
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
