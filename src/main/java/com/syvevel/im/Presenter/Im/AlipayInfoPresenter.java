/*
 * Submits payment-account binding details and passes the server's reply to a BindInfoCallback. The
 * constructor builds a SetAlipayInfoModelImpl from the account fields. load() runs it and then
 * registers listeners that log the raw response or error and forward it to onSubmitSuccess or
 * onSubmitError. The view is held strongly, and exceptions anywhere in load() or the listeners are
 * logged under tag.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetAlipayInfoCommand;
import com.syvevel.im.Presenter.Im.request.SetAlipayInfoModelImpl;
import com.syvevel.im.Presenter.Im.view.BindInfoCallback;

/**
 * 描述:绑定支付宝信息接口
 */
public class AlipayInfoPresenter {
    private BindInfoCallback view;
    private SetAlipayInfoCommand model;
    /**
     * Log tag; its text is SetAlipayInfoPresenter, not this class's name.
     */
    private String tag = "SetAlipayInfoPresenter";

    /**
     * 构造器
     * AlipayInfoPresenter:
     * @param view 数据回调对象
     * @param userId 用户ID
     * @param user_account 支付宝用户ID
     * @param account 账户
     */
    public AlipayInfoPresenter(BindInfoCallback view, String userId, String user_account,String account,String payname,String paypwd,String paytype) {
        this.view = view;
        this.model = new SetAlipayInfoModelImpl(userId,user_account,account,payname,paypwd,paytype);
    }

    /**
     * 执行异步数据获取
     * load:
     */
    public void load() {
        try {
            // Listeners are attached only after execute() returns, and both casts assume the model
            // is the SetAlipayInfoModelImpl built by the constructor.
            model.execute();
            ((SetAlipayInfoModelImpl)model).setSuccessListener(new SetAlipayInfoModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The full response and error strings are logged as they arrive, with no
                        // field extracted from them.
                        Logger.log(tag, "onSuccess------------》回调获取数据" + response);
                        view.onSubmitSuccess(response);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((SetAlipayInfoModelImpl)model).setErrorListener(new SetAlipayInfoModelImpl.ErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + error);
                        view.onSubmitError(error);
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
