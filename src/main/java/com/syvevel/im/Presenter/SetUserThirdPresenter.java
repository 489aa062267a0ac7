/*
 * Runs a SetUserThirdImpl carrying the session data, phone and third-party account fields, and
 * reports the outcome to a SetUserThirdView. requestSetUserThird executes the model and then
 * registers success and error callbacks through a cast. The view is held strongly, called without
 * a null check, and has no detachView. Any exception is logged under tag and stops there.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.BankAccountModel;
import com.syvevel.im.model.impl.SetUserThirdImpl;
import com.syvevel.im.view.SetUserThirdView;

/**
 * Sends the third-party account setting. keyId, thridName, thridAcc and atk go to the model
 * unchanged. Success calls onThirdSet and error calls onSetThirdFailed, each with the raw response.
 */
public class SetUserThirdPresenter {
    private SetUserThirdView view;

    /**
     * Declared as BankAccountModel, but always created as SetUserThirdImpl, so the casts in
     * requestSetUserThird hold.
     */
    private BankAccountModel model;
    private String tag ="SetUserThirdPresenter";

    /**
     * Eleven arguments feed the model in the same order, from userId through atk; none are checked
     * here.
     */
    public SetUserThirdPresenter(SetUserThirdView view, String userId, String sessionId,  String name, String photo_url,
                                 String email, String phone, String keyId, String thridName,String thridAcc,String atk) {

        this.view = view;
        this.model = new SetUserThirdImpl(userId,sessionId, name, photo_url,  email,phone,keyId,thridName,thridAcc,atk);
    }

    public void requestSetUserThird() {

        try {

            // There is no guard before execute; model is set once in the constructor.
            model.execute();
            ((SetUserThirdImpl)model).setSuccessCallback(new SetUserThirdImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A null view or a failure inside onThirdSet is caught and only logged.
                        view.onThirdSet(response);
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
            ((SetUserThirdImpl)model) .setErrorCallback(new SetUserThirdImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // Only the "message" field of the error reaches the log; the view gets the
                        // raw response.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        view.onSetThirdFailed(response);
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
