/*
 * Runs a SetUserWeiboAltImpl built from the session fields and phone, then reports the result to a
 * SetUserWeichatView. requestSetUserWeichat calls execute and then attaches success and error
 * callbacks through a cast. Neither callback checks the view for null; the surrounding catch logs
 * such failures. No exception is passed to the caller.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.ModelAction;
import com.syvevel.im.model.impl.SetUserWeiboAltImpl;
import com.syvevel.im.view.SetUserWeichatView;

/**
 * Sends the WeChat setting through SetUserWeiboAltImpl, including phone. Success calls onWeichatSet
 * and error calls onSetWeichatFailed, each with the raw response. The view is held strongly and
 * cannot be detached.
 */
public class SetUserWeichatPresenter {
    private SetUserWeichatView view;

    /**
     * Declared as ModelAction, but always the SetUserWeiboAltImpl created in the constructor, so
     * the casts below succeed.
     */
    private ModelAction model;
    private String tag ="SetUserWeichatPresenter";

    /**
     * Same argument set as the Weibo presenter; all of it goes to SetUserWeiboAltImpl unchanged.
     */
    public SetUserWeichatPresenter(SetUserWeichatView view, String userId, String sessionId,  String name, String photo_url, String email,
                                   String phone) {

        this.view = view;
        this.model = new SetUserWeiboAltImpl(userId,sessionId, name, photo_url,  email,phone);
    }

    public void requestSetUserWeichat() {

        try {

            // The model is not null-checked; the constructor is its only assignment.
            model.execute();
            ((SetUserWeiboAltImpl)model).setSuccessCallback(new SetUserWeiboAltImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A null view or an exception from onWeichatSet is caught and logged, with
                        // nothing reported further.
                        view.onWeichatSet(response);
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
            ((SetUserWeiboAltImpl)model) .setErrorCallback(new SetUserWeiboAltImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // The log line carries only the "message" field; the view receives the
                        // unparsed response.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        view.onSetWeichatFailed(response);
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
