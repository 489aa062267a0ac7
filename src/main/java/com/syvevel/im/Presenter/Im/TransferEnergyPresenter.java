package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.TransferEnergyCommand;
import com.syvevel.im.Presenter.Im.request.TransferEnergyRequest;
import com.syvevel.im.Presenter.Im.view.TransferEnergyView;

import java.lang.ref.WeakReference;

/**
 * 描    述：弱引用持有对象 防止内存溢出
 */
public class TransferEnergyPresenter {
    private WeakReference<TransferEnergyView> viewRef; // 使用弱引用持有 UI 接口对象
    private WeakReference<TransferEnergyCommand> modelRef; // 使用弱引用持有 model 层请求接口对象
    private TransferEnergyCommand model;
    private static final String TAG = "TransferEnergyPresenter";

    /**
     * 构造器
     * TransferEnergyPresenter:
     * @param view 数据回调对象
     */
    public TransferEnergyPresenter(TransferEnergyView view, String fromuserid, String outusername,
                                   String cypherText, String zfpwd, String money, String payType, String
                                           type, String uid, String keystr){
        this.viewRef = new WeakReference<>(view);
        // The transfer request is kept strongly by this presenter and read by load() through this
        // WeakReference.
        this.model = new TransferEnergyRequest(fromuserid, outusername,
                cypherText, zfpwd, money, payType, type, uid, keystr);
        this.modelRef = new WeakReference<>(this.model);
    }

    /**
     * load:执行异步数据获取
     */
    public void load(){
        try {

            if (modelRef != null && modelRef.get() != null){
                modelRef.get().execute();

                ((TransferEnergyRequest)modelRef.get()).setSuccessCallback(new TransferEnergyRequest.TransferEnergySuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                // Success maps to onEnergyTransferred. A collected view drops the
                                // result without a log.
                                viewRef.get().onEnergyTransferred(response);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });

                ((TransferEnergyRequest)modelRef.get()).setErrorCallback(new TransferEnergyRequest.TransferEnergyErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // Only the message field is logged; onTransferEnergyFailed gets the
                            // full error string. If extracting throws, the catch logs it and
                            // onTransferEnergyFailed is skipped.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onTransferEnergyFailed(error);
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
