/*
 * Submits a withdrawal to a bound Alipay account through GetAlipayCashImpl, passing the nine
 * strings in the same order it receives them. The raw reply goes to a strongly held
 * CashAccountView through showWithdrawSuccess or showWithdrawError. Both replies are logged in
 * full before the view is called.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.model.GetAlipayCashCommand;
import com.syvevel.im.Presenter.Im.request.GetAlipayCashImpl;
import com.syvevel.im.Presenter.Im.view.CashAccountView;

public class GetAlipayCashPresenter {

    /**
     * view
     */
    private CashAccountView view;

    /**
     * 提现绑定支付宝账户请求
     */
    private GetAlipayCashCommand request;

    private String tag = "GetAlipayCashPresenter";

    public GetAlipayCashPresenter(CashAccountView view, String token, String user, String type, String grade,
                         String bindCardId, String cmd, String nums, String auth, String alipay) {
        this.view = view;
        request = new GetAlipayCashImpl(token, user, type, grade, bindCardId, cmd, nums, auth, alipay);
    }

    /**
     * 提现绑定支付宝账户
     */
    public void getAlipayCash() {
        try {
            // Sending comes first, then the listeners are set. Each call sends again and sets
            // fresh listeners, and any exception in this block is logged and swallowed.
            request.execute();
            ((GetAlipayCashImpl) request).setSuccessListener(new GetAlipayCashImpl.
                    SuccessListener() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        // A null view throws here and is caught by the surrounding catch, so the
                        // callback only logs.
                        view.showWithdrawSuccess(result);
                    } catch (Exception e) {
                        Logger.log(tag,e.toString());
                    }
                }
            });

            ((GetAlipayCashImpl) request).setErrorListener(new GetAlipayCashImpl.
                    ErrorListener() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + result);
                        view.showWithdrawError(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
