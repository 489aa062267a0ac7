/*
 * Builds a mall score transfer request from the constructor's eight strings, runs it in loadScore,
 * and routes the result to a weakly held view. loadScore calls execute() first and then attaches
 * an anonymous success callback and an anonymous error callback to the same request object. Each
 * callback checks the weak view reference again before calling the view, so a view that has been
 * collected is skipped. Every exception is caught and logged under the class name.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.TransferMallScoreCommand;
import com.syvevel.im.Presenter.Im.request.TransferMallScoreRequest;
import com.syvevel.im.Presenter.Im.view.TransferMallScoreView;

import java.lang.ref.WeakReference;

/**
 * Presenter for one mall score transfer request. Success and failure both pass the raw response
 * string on, to the handler's onMallScoreTransferred and onTransferMallScoreFailed respectively.
 */
public class TransferMallScorePresenter {
    private static final String tag = "TransferMallScorePresenter";
    /**
     * The handler is held only weakly, so this presenter does not keep it reachable. The request
     * is also held strongly, so it stays reachable for as long as this presenter does.
     */
    private WeakReference<TransferMallScoreView> viewRef;
    private WeakReference<TransferMallScoreCommand> requestRef;
    private TransferMallScoreRequest request;

    public TransferMallScorePresenter(TransferMallScoreView handler,String uid,String mall_type,String jfb,String rule_id,String social_ncale,String order_id,String coupon,String coupon_type) {
        // A null handler is allowed: get() then returns null, and both callbacks do nothing beyond
        // logging.
        this.viewRef = new WeakReference(handler);
        this.request = new TransferMallScoreRequest(uid,mall_type,jfb,rule_id,social_ncale,order_id,coupon,coupon_type);
        this.requestRef = new WeakReference(this.request);
    }

    public void loadScore() {
        try {
            // requestRef is set in the constructor, and the request field holds its referent
            // strongly, so this guard passes whenever loadScore runs on a live presenter. The
            // casts expect TransferMallScoreRequest to also be a TransferMallScoreCommand; a
            // ClassCastException would be logged by the outer catch.
            if (this.requestRef != null && this.requestRef.get() != null) {
                ((TransferMallScoreCommand) this.requestRef.get()).execute();
                ((TransferMallScoreRequest) this.requestRef.get()).setSuccessCallback(new TransferMallScoreRequest.TransferMallScoreSuccessCallback() {
                    public void onSuccess(String response) {
                        try {
                            if (TransferMallScorePresenter.this.viewRef != null && TransferMallScorePresenter.this.viewRef.get() != null) {
                                TransferMallScorePresenter.this.viewRef.get().onMallScoreTransferred(response);
                            }
                        } catch (Exception e) {
                            Logger.log("TransferMallScorePresenter", e.toString());
                        }
                    }
                });
                ((TransferMallScoreRequest) this.requestRef.get()).setErrorCallback(new TransferMallScoreRequest.TransferMallScoreErrorCallback() {
                    public void onError(String response) {
                        try {
                            // The message field is read only for the log line, and the view still
                            // receives the whole raw response. If getString2 throws here, the
                            // catch logs the exception and the view is not called, because the
                            // view call comes after this line.
                            String errorMsg = JsonHelper.getString2(response, "message");
                            Logger.log("TransferMallScorePresenter", "onError------------》回调获取数据" + errorMsg);
                            if (TransferMallScorePresenter.this.viewRef != null && TransferMallScorePresenter.this.viewRef.get() != null) {
                                TransferMallScorePresenter.this.viewRef.get().onTransferMallScoreFailed(response);
                            }
                        } catch (Exception e) {
                            Logger.log("TransferMallScorePresenter", e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log("TransferMallScorePresenter", e.toString());
        }

    }
}
