/*
 * Requests a verification code and passes the raw response string to the view's onSuccess or
 * onError. The view and the command are both reached through weak references, and the model field
 * keeps the command strongly reachable. loadVerifyCode() starts the command and then attaches both
 * callbacks. release() stops the command and sets modelRef to null, so later calls to
 * loadVerifyCode() and release() do nothing.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetVerifyCodeCommand;
import com.syvevel.im.Presenter.request.VerifyCodePresenter;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;

import java.lang.ref.WeakReference;

/**
 * 获取验证码
 */
public class GetVerifyCodePresenter {
    private static final String TAG = "GetVerifyCodePresenter";
    private WeakReference<GetVerifyCodeCallback> viewRef;//视图层
    private WeakReference<GetVerifyCodeCommand> modelRef;//业务对象
    /**
     * This strong reference keeps the referent of modelRef from being collected; release() leaves
     * this field set, so the stopped command stays reachable while the presenter is.
     */
    private GetVerifyCodeCommand model;

    /**
     * The view is held weakly. It may be collected while a request is pending, and any result
     * after that is dropped.
     */
    public GetVerifyCodePresenter(GetVerifyCodeCallback view, String param, String authCode, String token, String version, String remote, String pkg) {
        this.viewRef = new WeakReference<>(view);
        this.model = new VerifyCodePresenter(param, authCode, token, version, remote, pkg);
        this.modelRef = new WeakReference<>(this.model);
    }

    public void loadVerifyCode() {
        try {
            // modelRef is null after release(), and then no request is made.
            if (null != modelRef && null != modelRef.get()) {
                // This command is started with start(); the callbacks are attached to the same
                // object right after.
                modelRef.get().start();//业务操作
                ((VerifyCodePresenter) modelRef.get()).setSuccessCallback(new VerifyCodePresenter.VerifyCodeSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The full success response is logged before it is delivered, and it
                            // is logged even when the view has been collected.
                            com.log.Logger.log(TAG, "onSuccess------------》回调获取数据" + response);
                            if (null != viewRef && null != viewRef.get()) {
                                viewRef.get().onSuccess(response);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log(TAG, e.toString());
                        }
                    }
                });
                ((VerifyCodePresenter) modelRef.get()).setErrorCallback(new VerifyCodePresenter.VerifyCodeErrorCallback() {
                    @Override
                    public void onError(String response) {
                        try {
                            // The "message" lookup comes before the view check, so if it throws,
                            // the view's onError is skipped.
                            com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                            if (null != viewRef && null != viewRef.get()) {
                                viewRef.get().onError(response);
                            }
                        } catch (Exception e) {
                            com.log.Logger.log(TAG, e.toString());
                        }
                    }
                });

            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }

    /**
     * 解绑
     */
    public void release() {
        try {
            // When modelRef is already null, the guard makes a repeated release() do nothing.
            if (null != modelRef && null != modelRef.get()) {
                // stop() runs before modelRef is dropped, because the command is no longer
                // reachable through modelRef afterwards.
                modelRef.get().stop();
                modelRef = null;
            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }

}
