package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetCardAlipayCommand;
import com.syvevel.im.Presenter.Im.request.GetDynamicModelImpl;
import com.syvevel.im.Presenter.Im.view.SetCardAlipayView;

import java.lang.ref.WeakReference;

/**
 * 描    述：绑定支付宝
 */
public class SetCardAlipayPresenter {
    private WeakReference<SetCardAlipayView> viewRef; // 使用弱引用持有 UI 接口对象
    private WeakReference<SetCardAlipayCommand> modelRef; // 使用弱引用持有请求接口对象
    private SetCardAlipayCommand model;
    private static final String TAG = "SetCardAlipayPre";

    /**
     * 构造器
     * SetCardAlipayPresenter:
     * @param view 数据回调对象
     * @param userId 用户ID
     * @param account 账号
     * @param paypwd 支付宝密码
     * @param payname 姓名
     * @param ZFBToken 加密字符
     * @param bankType 绑定类型
     */
    public SetCardAlipayPresenter(SetCardAlipayView view, String userId, String account, String paypwd,
                                  String payname, String ZFBToken, String bankType){
        this.viewRef = new WeakReference<>(view);
        // The request is kept strongly by this presenter and read by load() through this
        // WeakReference.
        this.model = new GetDynamicModelImpl(userId, account, paypwd, payname, ZFBToken, bankType);
        this.modelRef = new WeakReference<>(this.model);
    }

    /**
     * 执行异步数据获取
     * load:
     */
    public void load(){
        try {
            if (modelRef != null && modelRef.get() != null){
                modelRef.get().execute();

                ((GetDynamicModelImpl)modelRef.get()).setSuccessListener(new GetDynamicModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The view is held weakly; if it has been collected, the result is
                            // dropped without a log.
                            if (viewRef != null && viewRef.get() != null) {

                                viewRef.get().onCardAlipaySet(response);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });

                ((GetDynamicModelImpl)modelRef.get()).setErrorListener(new GetDynamicModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // Only the message field is logged, while onSetCardAlipayFailed
                            // receives the full error string. If extracting it throws, the catch
                            // logs that and onSetCardAlipayFailed is never reached.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSetCardAlipayFailed(error);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }
    }
}
