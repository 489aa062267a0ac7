/*
 * Fetches the Alipay account details used for withdrawal through GetAlipayInfoImpl, built from
 * token, user, type and cmd. The raw reply goes to a strongly held AuthInfoView through
 * onGetAlipayInfoSuccess or onGetAlipayInfoError. Both outcomes are logged in full rather than
 * only their "message" field.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.model.GetAlipayInfoCommand;
import com.syvevel.im.Presenter.Im.request.GetAlipayInfoImpl;
import com.syvevel.im.Presenter.Im.view.AuthInfoView;

public class GetAlipayInfoPresenter {

    /**
     * view
     */
    private AuthInfoView view;

    /**
     * 提现获取支付宝账户信息请求
     */
    private GetAlipayInfoCommand request;

    private String tag = "GetAlipayInfoPresenter";

    public GetAlipayInfoPresenter(AuthInfoView view, String token, String user, String type,
                                  String cmd) {
        this.view = view;
        request = new GetAlipayInfoImpl(token, user, type, cmd);
    }

    /**
     * 提现获取支付宝账户信息
     */
    public void getAlipayInfo() {
        try {
            // Each call sends again with the same request object. Exceptions thrown while sending
            // or setting listeners are logged here, and the view hears nothing.
            request.execute();
            ((GetAlipayInfoImpl) request).setSuccessListener(new GetAlipayInfoImpl.
                    SuccessListener() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        // Exceptions from the view, including a NullPointerException when view is
                        // null, stay inside this callback and are logged.
                        view.onGetAlipayInfoSuccess(result);
                    } catch (Exception e) {
                        Logger.log(tag,e.toString());
                    }
                }
            });

            ((GetAlipayInfoImpl) request).setErrorListener(new GetAlipayInfoImpl.
                    ErrorListener() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + result);
                        view.onGetAlipayInfoError(result);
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
