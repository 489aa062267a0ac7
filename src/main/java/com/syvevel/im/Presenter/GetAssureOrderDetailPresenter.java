/*
 * Fetches order detail for an account, deal token and order number and passes the content string
 * to a weakly held view. execute() starts the request and registers success and error callbacks,
 * and each calls the view only while it is reachable. release() stops the request and clears
 * requestRef, so neither method acts again.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetAssureOrderDetailCommand;
import com.syvevel.im.Presenter.callback.impl.GetAssureOrderDetailImpl;
import com.syvevel.im.Presenter.view.GetAssureOrderDetailCallback;
import java.lang.ref.WeakReference;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds the view weakly and the request strongly. A result that comes after the view is collected
 * is dropped.
 */
public class GetAssureOrderDetailPresenter {
    private String tag = "GetAssureOrderDetailPresenter";
    private WeakReference<GetAssureOrderDetailCommand> requestRef;
    /**
     * Strong field that keeps the request reachable; requestRef alone would let it be collected.
     */
    private GetAssureOrderDetailCommand model;
    private WeakReference<GetAssureOrderDetailCallback> viewRef;

    public GetAssureOrderDetailPresenter(GetAssureOrderDetailCallback view, String account_id, String deal_token, String order_no) {
        viewRef = new WeakReference<GetAssureOrderDetailCallback>(view);

        this.model = new GetAssureOrderDetailImpl(account_id,deal_token,order_no);
        // Both execute() and release() read the request through this reference.
        this.requestRef = new WeakReference<>(this.model);
    }

    public void execute() {
        try {
            // Skips everything after release().
            if (requestRef != null && requestRef.get() != null) {
                // The same instance is then cast to GetAssureOrderDetailImpl to set its callbacks,
                // so the model must be that class.
                requestRef.get().start();

                ((GetAssureOrderDetailImpl) requestRef.get()).setSuccessCallback(new GetAssureOrderDetailImpl.OrderDetailSuccessListener() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSuccess(content);
                            }
                        } catch (Exception e) {
                            // Exceptions from the view are logged under EventBus.TAG, not under
                            // this class's tag field.
                            Logger.log(EventBus.TAG, e.toString());
                        }
                    }
                });
                ((GetAssureOrderDetailImpl) requestRef.get()).setErrorCallback(new GetAssureOrderDetailImpl.OrderDetailErrorListener() {
                    @Override
                    public void onError(String msg) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onError(msg);
                            }
                        } catch (Exception e) {
                            Logger.log(EventBus.TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Only exceptions from start() or the casts reach this catch, and they are logged
            // under the class tag.
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Calls stop() at most once and clears the reference. After that, both release() and
     * execute() do nothing.
     */
    public void release() {
        // A null requestRef here means release() already ran.
        if (requestRef != null && requestRef.get() != null){
            requestRef.get().stop();
            requestRef = null;
        }
    }
}
