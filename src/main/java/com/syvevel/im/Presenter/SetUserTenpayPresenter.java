/*
 * Runs a SetUserTenpayImpl built from the user session plus phone and hands its outcome to a
 * SetUserTenpayView. After execute, callbacks are attached through a cast to SetUserTenpayImpl.
 * Each callback forwards the raw response to the view directly, without a null check. All
 * exceptions stay inside the class as log lines under tag.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.CardQueryModel;
import com.syvevel.im.model.impl.SetUserTenpayImpl;
import com.syvevel.im.view.SetUserTenpayView;

/**
 * Sends the Tenpay setting, including phone. Success calls onTenpaySet and error calls
 * onSetTenpayFailed, each with the raw response. The view is held strongly and there is no
 * detachView.
 */
public class SetUserTenpayPresenter {
    private SetUserTenpayView view;

    /**
     * Declared as CardQueryModel, but always the SetUserTenpayImpl built in the constructor, which
     * the casts below need.
     */
    private CardQueryModel model;
    private String tag ="SetUserTenpayPresenter";

    /**
     * phone is the extra argument here. Like the others, it is passed to the model without checks.
     */
    public SetUserTenpayPresenter(SetUserTenpayView view, String userId, String sessionId,  String name, String photo_url,
                                  String email, String phone) {

        this.view = view;
        this.model = new SetUserTenpayImpl(userId,sessionId, name, photo_url,  email,phone);
    }

    public void requestSetUserTenpay() {

        try {

            // The model is used without a null check; it is assigned only once, in the
            // constructor.
            model.execute();
            ((SetUserTenpayImpl)model).setSuccessCallback(new SetUserTenpayImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A null view or an exception in onTenpaySet is caught and logged, so the
                        // caller is not notified.
                        view.onTenpaySet(response);
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
            ((SetUserTenpayImpl)model) .setErrorCallback(new SetUserTenpayImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // Logs only the "message" field, then hands the raw response to the view.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        view.onSetTenpayFailed(response);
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
