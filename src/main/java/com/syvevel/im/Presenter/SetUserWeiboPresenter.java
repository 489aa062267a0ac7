/*
 * Runs a SetUserWeiboImpl built from the session fields and phone, and delivers its outcome to a
 * SetUserWeiboView. The request is started first, then callbacks are registered through a cast to
 * the implementation type. Both callbacks call the view directly, so any failure there is caught
 * and logged instead of propagating. Exceptions never leave requestSetUserWeibo.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.ModelTask;
import com.syvevel.im.model.impl.SetUserWeiboImpl;
import com.syvevel.im.view.SetUserWeiboView;

/**
 * Sends the Weibo setting, including phone. Success calls onWeiboSet and error calls
 * onSetWeiboFailed, each with the raw response. The view is held strongly and cannot be detached.
 */
public class SetUserWeiboPresenter {
    private SetUserWeiboView view;

    /**
     * Declared through the ModelTask interface, but always the SetUserWeiboImpl built in the
     * constructor; the casts below rely on that.
     */
    private ModelTask model;
    private String tag ="SetUserWeiboPresenter";

    /**
     * The arguments, including phone, go to the model unchanged.
     */
    public SetUserWeiboPresenter(SetUserWeiboView view, String userId, String sessionId,  String name, String photo_url, String email,
                                 String phone) {

        this.view = view;
        this.model = new SetUserWeiboImpl(userId,sessionId, name, photo_url,  email,phone);
    }

    public void requestSetUserWeibo() {

        try {

            // No null guard is needed for the model beyond the constructor, which is its only
            // assignment.
            model.execute();
            ((SetUserWeiboImpl)model).setSuccessCallback(new SetUserWeiboImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A null view throws here, and the catch turns that into a log line.
                        view.onWeiboSet(response);
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
            ((SetUserWeiboImpl)model) .setErrorCallback(new SetUserWeiboImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // Only the "message" field is logged, while onSetWeiboFailed receives the
                        // full raw response.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        view.onSetWeiboFailed(response);
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
        }catch (Exception e)
        {
            Logger.log(tag,e.toString());
        }
    }


}
