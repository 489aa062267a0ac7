/*
 * Runs one SetUserBankModelImpl for the given user session and reports the result to a
 * DelBankInfoView. requestSetUserBank calls execute and then registers success and error callbacks
 * on the same model object. Each callback calls the view directly, with no null check. Exceptions
 * from setup or from the view calls are logged under tag and not rethrown.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.view.DelBankInfoView;
import com.syvevel.im.Presenter.Im.action.SetUserBankCommand;
import com.syvevel.im.model.impl.SetUserBankModelImpl;

/**
 * Sends the user bank setting. Success goes to onBankInfoDone and error to onBankInfoFailed, both
 * with the raw response. The view is held strongly and cannot be detached.
 */
public class SetUserBankPresenter {
    /**
     * Strong reference that stays set for the presenter's whole life.
     */
    private DelBankInfoView view;

    /**
     * Declared as SetUserBankCommand, but always created as SetUserBankModelImpl in the
     * constructor, which is what makes the casts below hold.
     */
    private SetUserBankCommand model;
    private String tag ="SetUserBankPresenter";

    public SetUserBankPresenter(DelBankInfoView view, String userId, String sessionId,  String name, String photo_url, String email) {

        this.view = view;
        // The session and profile arguments go to the model unchanged.
        this.model = new SetUserBankModelImpl(userId,sessionId, name, photo_url,  email);
    }

    public void requestSetUserBank() {

        try {

            // There is no null guard on model here, unlike the weak-reference presenters; it is
            // set once in the constructor.
            model.execute();
            ((SetUserBankModelImpl)model).setSuccessListener(new SetUserBankModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A null view throws here; the catch only logs it, so the caller gets no
                        // result.
                        view.onBankInfoDone(response);
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
            ((SetUserBankModelImpl)model) .setErrorListener(new SetUserBankModelImpl.ErrorCallback() {

                @Override
                public void onError(String response) {

                    try {
                        // Only the "message" field is logged; the view gets the full raw error
                        // response.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        view.onBankInfoFailed(response);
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
