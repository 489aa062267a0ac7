/*
 * Builds a PromoteVip request from the seven constructor strings and keeps it and the view
 * strongly. promoteVip() starts the request and then attaches listeners that pass on the unchanged
 * result string; exceptions from these steps are caught and logged under logTag, so the method
 * does not propagate them.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.PromoteVipCommand;
import com.syvevel.im.Presenter.Im.request.PromoteVip;
import com.syvevel.im.Presenter.Im.view.PromoteVipView;

/**
 * Runs a PromoteVip request. Success is reported through onVipPromoted and error through
 * onPromoteVipFailed on the handler.
 */
public class PromoteVipPresenter {

    private PromoteVipView view;
    /**
     * Always a PromoteVip object; promoteVip() casts it back to register listeners.
     */
    private PromoteVipCommand presenter;
    private String logTag = "PromoteVipPresenter";

    public PromoteVipPresenter(PromoteVipView view, String uid, String token, String fr, String to, String id, String price, String vip) {
        // No null check is made on view; a null view makes each callback throw into its catch.
        this.view = view;
        this.presenter = new PromoteVip(uid, token, fr, to, id, price, vip);
    }

    public void promoteVip() {
        try {
            presenter.execute();
            ((PromoteVip) presenter).setSuccessListener(new PromoteVip.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A throw from the view here is logged, not rethrown, so whatever invokes
                        // this listener does not see it.
                        view.onVipPromoted(result);
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            });
            ((PromoteVip) presenter).setErrorListener(new PromoteVip.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        // If reading "message" throws, onPromoteVipFailed is not called.
                        Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        view.onPromoteVipFailed(result);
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
