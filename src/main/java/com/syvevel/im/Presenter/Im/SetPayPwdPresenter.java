/*
 * Submits a new payment password with its salt, key string and verification code, then reports the
 * outcome to a SetPayPwdView. The constructor builds a SetPayPwdRequest. load() calls execute()
 * and then registers the success and error callbacks, which forward the response or error string
 * to the view. The view is held strongly, and exceptions in load() or either callback are logged
 * under tag instead of thrown.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetPayPwdCommand;
import com.syvevel.im.Presenter.Im.request.SetPayPwdRequest;
import com.syvevel.im.Presenter.Im.view.SetPayPwdView;

/**
 * 描述:设置支付密码
 */
public class SetPayPwdPresenter {
    private SetPayPwdView view;
    private SetPayPwdCommand model;
    private String tag = "SetPayPwdPresenter";

    /**
     * 构造器
     * SetPayPwdPresenter:
     * @param view 数据回调对象
     * @param userId 用户ID
     * @param paypwd 支付密码
     * @param randomSalt 随机字符
     * @param keystr Md5密文
     * @param verifycode 验证码
     */
    public SetPayPwdPresenter(SetPayPwdView view, String userId, String paypwd,String randomSalt, String keystr, String verifycode) {
        this.view = view;
        this.model = new SetPayPwdRequest(userId,paypwd,randomSalt,keystr,verifycode);
    }

    /**
     * 执行异步数据获取
     * load:
     */
    public void load() {
        try {
            model.execute();
            ((SetPayPwdRequest) model).setSuccessCallback(new SetPayPwdRequest.SetPayPwdSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        view.onSuccess(response);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((SetPayPwdRequest) model).setErrorCallback(new SetPayPwdRequest.SetPayPwdErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        // Only the message field goes to the log while onFailure gets the full
                        // error string; if extraction throws, the catch logs it and onFailure is
                        // not called.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                        view.onFailure(error);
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
