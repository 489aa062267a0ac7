/*
 * Sends a push-notification state change for a user and device and reports the result to a
 * SetPushStateView. The constructor passes its six string fields in order to SetPushStateRequest,
 * so their positions must match that constructor. load() runs execute() and then registers
 * callbacks that forward the response to onSuccess or the error to onFailure. Any exception is
 * logged under tag.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetPushStateCommand;
import com.syvevel.im.Presenter.Im.request.SetPushStateRequest;
import com.syvevel.im.Presenter.Im.view.SetPushStateView;

/**
 * 描述:设置推送状态
 */
public class SetPushStatePresenter {
    private SetPushStateView view;
    private SetPushStateCommand model;
    private String tag = "SetPushStatePresenter";

    /**
     * 构造器
     * SetPushStatePresenter:
     * @param view 数据回调对象
     * @param userId 用户ID
     * @param paymentid 用户ID
     * @param randomSalt 随机字符串
     * @param deviceid 设备ID
     * @param pushstate 推送状态
     * @param keystr MD5验证码
     */
    public SetPushStatePresenter(SetPushStateView view, String userId, String paymentid,String randomSalt, String deviceid, String pushstate, String keystr) {
        this.view = view;
        this.model = new SetPushStateRequest(userId,paymentid,randomSalt,deviceid,pushstate,keystr);
    }

    /**
     * 执行异步数据获取
     * load:
     */
    public void load() {
        try {
            model.execute();
            ((SetPushStateRequest) model).setSuccessCallback(new SetPushStateRequest.SetPushStateSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A null view throws here, and that exception is only logged.
                        view.onSuccess(response);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((SetPushStateRequest) model).setErrorCallback(new SetPushStateRequest.SetPushStateErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        // The error is parsed only to log its message field; a parse failure is
                        // caught and skips onFailure, leaving the view unnotified.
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
