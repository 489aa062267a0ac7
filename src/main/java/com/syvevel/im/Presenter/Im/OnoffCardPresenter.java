/*
 * Sends an OnoffCard request built from the constructor arguments and reports its result to a
 * TaskStateView through onOnoffSuccess or onOnoffError. setOnoffCard() starts the request, then
 * registers both listeners on it; view and request are held strongly for the presenter's lifetime.
 * Each failure in starting, registering or forwarding is caught and logged under logTag.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.OnoffCardCommand;
import com.syvevel.im.Presenter.Im.request.OnoffCard;
import com.syvevel.im.Presenter.Im.view.TaskStateView;

public class OnoffCardPresenter {

    private TaskStateView view;

    /**
     * Created as OnoffCard, so the casts in setOnoffCard() succeed.
     */
    private OnoffCardCommand presenter;

    private String logTag = "OnoffCardPresenter";

    public OnoffCardPresenter(TaskStateView view, String accent, String id, String uid, String groupID, String ivite, String token) {
        this.view = view;
        this.presenter = new OnoffCard(accent, id, uid, groupID, ivite, token);
    }

    public void setOnoffCard() {
        try {
            presenter.execute();
            ((OnoffCard) presenter).setSuccessListener(new OnoffCard.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        view.onOnoffSuccess(result);
                    } catch (Exception e) {
                        Logger.log( logTag, e.toString());
                    }
                }
            });
            ((OnoffCard) presenter).setErrorListener(new OnoffCard.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        // Reads "message" from the error JSON for the log; if that throws,
                        // onOnoffError is skipped and the exception is logged instead.
                        Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        view.onOnoffError(result);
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
