package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetRefCodeStateCommand;
import com.syvevel.im.Presenter.Im.request.SetRefCodeStateRequest;
import com.syvevel.im.Presenter.Im.view.SetRefCodeStateView;

public class SetRefCodeStatePresenter {
    private SetRefCodeStateView view;
    private SetRefCodeStateCommand model;
    private String tag = "SetRefCodeStatePresenter";

    /**
     * 构造器
     * SetRefCodeStatePresenter:
     * @param view 数据回调对象
     * @param userId 用户ID
     * @param barcode 设置条码
     * @param qrcode 二维码
     * @param randomSalt 随机字符
     * @param onlinepay 在线支付状态
     * @param keystr MD5验证码
     */
    public SetRefCodeStatePresenter(SetRefCodeStateView view, String userId, String barcode,String qrcode, String randomSalt, String onlinepay, String keystr) {
        this.view = view;
        // Built once, so every load() resends the same barcode, QR code, online-pay state, salt
        // and key.
        this.model = new SetRefCodeStateRequest(userId,barcode,qrcode,randomSalt,onlinepay,keystr);
    }

    /**
     * 执行异步数据获取
     * load:
     */
    public void load() {
        try {
            // Exceptions from execute() or listener registration are logged, never rethrown.
            model.execute();
            ((SetRefCodeStateRequest) model).setSuccessCallback(new SetRefCodeStateRequest.SetRefCodeStateSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // Success maps to onRefCodeStateSet. A null or throwing view is only
                        // logged.
                        view.onRefCodeStateSet(response);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((SetRefCodeStateRequest) model).setErrorCallback(new SetRefCodeStateRequest.SetRefCodeStateErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        // Only the message field is logged; onSetRefCodeStateFailed gets the full
                        // error string. A throw while extracting it skips onSetRefCodeStateFailed.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                        view.onSetRefCodeStateFailed(error);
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
