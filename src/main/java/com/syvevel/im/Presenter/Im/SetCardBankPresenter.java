package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetCardBankCommand;
import com.syvevel.im.Presenter.Im.request.SetCardBankModelImpl;
import com.syvevel.im.Presenter.Im.view.SetCardBankView;

import java.lang.ref.WeakReference;

/**
 * 描    述：绑定银行卡
 */
public class SetCardBankPresenter {
    private WeakReference<SetCardBankView> viewRef; // 使用弱引用持有 UI 接口对象
    private WeakReference<SetCardBankCommand> modelRef; // 使用弱引用持有请求接口对象
    private SetCardBankCommand model;
    private static final String TAG = "SetCardBankPrese";

    /**
     * 构造器
     * SetCardBankPresenter:
     * @param SetCardBankView 数据回调对象
     * @param str1 用户ID
     * @param str2 银行卡号
     * @param str3 银行卡用户真实姓名
     * @param str4 银行预留手机号
     * @param str5 支付密码
     */
    public SetCardBankPresenter(SetCardBankView SetCardBankView, String str1, String str2, String str3,
                                String str4, String str5, String str6, String str7, String str8,
                                String str9, String str10, String str11 ){
        this.viewRef = new WeakReference<>(SetCardBankView);
        // str1 to str11 go to SetCardBankModelImpl in the same order, so their positions must
        // match its constructor. The request is kept strongly by this presenter as well.
        this.model = new SetCardBankModelImpl(str1, str2, str3, str4,
                str5, str6, str7, str8, str9, str10, str11);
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

                ((SetCardBankModelImpl)modelRef.get()).setSuccessListener(new SetCardBankModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Success is delivered through onCardBankSet. A collected view drops it
                            // silently.
                            if (viewRef != null && viewRef.get() != null) {

                                viewRef.get().onCardBankSet(response);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });

                ((SetCardBankModelImpl)modelRef.get()).setErrorListener(new SetCardBankModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // Only the message field is logged; onSetCardBankFailed gets the full
                            // error string. If extracting throws, the catch logs it and
                            // onSetCardBankFailed is skipped.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSetCardBankFailed(error);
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
