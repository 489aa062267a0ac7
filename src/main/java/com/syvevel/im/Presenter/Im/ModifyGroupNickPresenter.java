/*
 * Holds the view and request strongly; modifyGroupNick() starts the request, then registers
 * listeners that call view.onSuccess or view.onError. Exceptions thrown inside a listener, or
 * while starting and registering, are caught and logged under logTag rather than propagated.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ModifyGroupNickCommand;
import com.syvevel.im.Presenter.Im.request.ModifyGroupNick;
import com.syvevel.im.Presenter.Im.view.ModifyGroupNickView;

/**
 * Sends a group nickname change through ModifyGroupNick and passes the raw result to the view.
 */
public class ModifyGroupNickPresenter {

    /**
     * Always a ModifyGroupNick instance, which the casts in modifyGroupNick() rely on.
     */
    private ModifyGroupNickCommand presenter;
    private String logTag = "ModifyGroupNickPresenter";
    /**
     * Held strongly and never null-checked; a null view makes each callback throw, and the catch
     * then logs it.
     */
    private ModifyGroupNickView view;

    public ModifyGroupNickPresenter(ModifyGroupNickView view, String id, String uid, String groupID, String mobile, String groupNick, String token) {
        this.view = view;
        this.presenter = new ModifyGroupNick(id, uid, groupID, mobile, groupNick, token);
    }

    public void modifyGroupNick() {
        try {
            presenter.execute();
            ((ModifyGroupNick) presenter).setSuccessListener(new ModifyGroupNick.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        view.onSuccess(result);
                    } catch (Exception e) {
                        Logger.log( logTag, e.toString());
                    }
                }
            });
            ((ModifyGroupNick) presenter).setErrorListener(new ModifyGroupNick.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        // The "message" field of the error result is logged before the view is
                        // told; a failure reading it skips view.onError.
                        Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        view.onError(result);
                    } catch (Exception e) {
                        Logger.log( logTag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log( logTag, e.toString());
        }
    }
}
