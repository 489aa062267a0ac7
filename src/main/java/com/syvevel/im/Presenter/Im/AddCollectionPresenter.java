/*
 * Builds an add-collection request from the caller's strings in the constructor, and
 * addCollection() runs it and routes the outcome to the view. addCollection calls execute() on the
 * command, then casts it to AddCollectionRequest to attach a success callback and an error
 * callback. The view receives the raw result string in both cases.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.AddCollectionCommand;
import com.syvevel.im.Presenter.Im.request.AddCollectionRequest;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;

public class AddCollectionPresenter {
    /**
     * Log tag used by every Logger call in this class.
     */
    private String tag = "AddCollectionPresenter";
    private AddCollectionCommand model;
    private AddCollectionView view;

    public AddCollectionPresenter(AddCollectionView view, String loginName, String sessionId, String content_type, String message_id, String message_type, String version, String locationId, String icon, String nickname, String dt, String from) {
        this.view = view;
        // The field is typed as the command interface, but addCollection casts it back to
        // AddCollectionRequest, so it must stay that concrete type.
        model = new AddCollectionRequest(loginName,sessionId,content_type, message_id, message_type, version, locationId, icon, nickname, dt,from);
    }

    /**
     * Any exception from execute() or from attaching the callbacks is logged and swallowed, so the
     * caller gets no signal.
     */
    public void addCollection() {
        try {
            model.execute();
            ((AddCollectionRequest) model).setSuccessCallback(new AddCollectionRequest.AddCollectionSuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        view.onSuccess(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((AddCollectionRequest) model).setErrorCallback(new AddCollectionRequest.AddCollectionErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        // Only this log line extracts the "message" value through
                        // JsonHelper.getString2; the view still receives the full result string.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        view.onError(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
