package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.model.DelBankInfoCommand;
import com.syvevel.im.Presenter.Im.view.DelBankInfoView;

/**
 * Sends the delete-bank-info request and forwards its reply to the bound view. The view is held
 * only weakly; the request is also held strongly.
 */
public class DelBankInfoPresenter {

    private WeakReference<DelBankInfoView> view;//绑定View

    private WeakReference<DelBankInfoCommand> request;

    private DelBankInfoCommand requestHolder;

    private String tag = "DelBankInfoPresenter";

    /**
     * The request built here is held by a strong field as well as the weak reference.
     */
    public DelBankInfoPresenter(DelBankInfoView view, String token, String user, String type,
                               String no, String cmd) {
        this.view = new WeakReference<DelBankInfoView>(view);
        requestHolder = new
                com.syvevel.im.Presenter.Im.request.DelBankInfoPresenter(token, user, type, no, cmd);
        request = new WeakReference<DelBankInfoCommand>(requestHolder);
    }

    /**
     * 网络请求
     */
    public void requestBankInfo() {
        try {
            // The request field keeps the request alive, so it is always sent and its listeners
            // set.
            if (request != null && request.get() != null) {
                request.get().execute();
                ((com.syvevel.im.Presenter.Im.request.DelBankInfoPresenter) request.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.DelBankInfoPresenter
                        .SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            // This is skipped after detach() or once the view is collected, so the
                            // reply is then only logged.
                            if (view != null && view.get() != null) {
                                view.get().onBankInfoDone(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });

                ((com.syvevel.im.Presenter.Im.request.DelBankInfoPresenter) request.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.DelBankInfoPresenter
                        .ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            // Only the "message" field is logged, but the whole raw reply goes to
                            // onBankInfoFailed.
                            Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result,
                                    "message"));
                            if (view != null && view.get() != null) {
                                view.get().onBankInfoFailed(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Drops the view so later replies reach no view. The request is left untouched.
     */
    public void detach() {
        try {
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
