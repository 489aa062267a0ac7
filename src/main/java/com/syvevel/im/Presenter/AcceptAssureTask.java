package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.view.AcceptAssureCallback;
import com.syvevel.order.AssureTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Pays a frozen secured-transaction order with the pay password (action accept_assure). The
 * reply goes to the view's onAssureAccepted, an error (or "sendError") to onAcceptAssureFailed.
 */
public class AcceptAssureTask extends AssureTask {
    private final String orderId;
    private final String payPassword;
    private final String userId;
    private WeakReference<AcceptAssureCallback> view;

    public AcceptAssureTask(AcceptAssureCallback view, String orderId, String payPassword, String userId,
                            String userInfo, String phoneInfo, String url) {
        super(url);
        this.view = new WeakReference<>(view);
        this.orderId = orderId;
        this.payPassword = payPassword;
        this.userId = userId;
        setSuccessListener(new SuccessListener() {
            @Override
            public void onSuccess(String result) {
                if (AcceptAssureTask.this.view != null && AcceptAssureTask.this.view.get() != null) {
                    AcceptAssureTask.this.view.get().onAssureAccepted(result);
                }
            }
        });
        setErrorListener(new ErrorListener() {
            @Override
            public void onError(String result) {
                if (AcceptAssureTask.this.view != null && AcceptAssureTask.this.view.get() != null) {
                    AcceptAssureTask.this.view.get().onAcceptAssureFailed(result);
                }
            }
        });
    }

    @Override
    protected String action() {
        return "accept_assure";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("order_id", orderId)
                .put("pay_password", payPassword)
                .put("user_id", userId);
    }

    /** Cancels a pending request and drops the view. */
    public void release() {
        cancel();
        view = null;
    }
}
