/*
 * Runs one SetUserQqImpl built from the session arguments and groupId, then passes its outcome to
 * a SetUserQQView. Callbacks are registered after execute, through a cast to SetUserQqImpl. Each
 * callback calls the view without a null check, relying on the catch to log any failure. Nothing
 * is thrown to the caller.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.SetUserBankModel;
import com.syvevel.im.model.impl.SetUserQqImpl;
import com.syvevel.im.view.SetUserQQView;

/**
 * Sends the QQ setting, including groupId. Success calls onQqSet and error calls
 * onSetQqFailed, each with the raw response. The view is held strongly and cannot be detached.
 */
public class SetUserQQPresenter {
    private SetUserQQView view;

    /**
     * Typed as SetUserBankModel, yet always holding the SetUserQqImpl created in the constructor;
     * the casts below depend on that.
     */
    private SetUserBankModel model;
    private String tag ="SetUserQQPresenter";

    /**
     * groupId is the only argument beyond the common session and profile fields, and it goes to
     * the model unchanged.
     */
    public SetUserQQPresenter(SetUserQQView view, String userId, String sessionId,  String name, String photo_url, String email, String groupId) {

        this.view = view;
        this.model = new SetUserQqImpl(userId,sessionId, name, photo_url,  email, groupId);
    }

    public void requestSetUserQQ() {

        try {

            model.execute();
            ((SetUserQqImpl)model).setSuccessCallback(new SetUserQqImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // Any exception thrown by the view, including one from a null view, is
                        // caught and logged.
                        view.onQqSet(response);
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
            ((SetUserQqImpl)model) .setErrorCallback(new SetUserQqImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // The log shows only the "message" field; onSetQqFailed gets the raw
                        // response.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        view.onSetQqFailed(response);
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
