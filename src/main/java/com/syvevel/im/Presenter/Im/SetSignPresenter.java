package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetSignCommand;
import com.syvevel.im.Presenter.Im.request.SetSignRequest;
import com.syvevel.im.Presenter.Im.view.SetSignView;

import java.lang.ref.WeakReference;

/**
 * 描    述：弱引用持有对象 防止内存溢出
 */
public class SetSignPresenter {
    private WeakReference<SetSignView> viewRef; // 使用弱引用持有 UI 接口对象
    private WeakReference<SetSignCommand> modelRef; // 使用弱引用持有 model 层请求接口对象
    private SetSignCommand model;
    private static final String TAG = "SetSignPresenter";

    /**
     * 构造器
     * SetSignPresenter:
     * @param getDynamicList 数据回调对象
     */
    public SetSignPresenter(SetSignView getDynamicList, String id, String qianming, String openingphotos,
                            String uid, String randomSalt){
        this.viewRef = new WeakReference<>(getDynamicList);
        // The request is kept strongly by this presenter and read by load() through this
        // WeakReference.
        this.model = new SetSignRequest(id, qianming, openingphotos, uid, randomSalt);
        this.modelRef = new WeakReference<>(this.model);
    }

    /**
     * load:执行异步数据获取
     */
    public void load(){
        try {

            if (modelRef != null && modelRef.get() != null){
                modelRef.get().execute();

                ((SetSignRequest)modelRef.get()).setSuccessCallback(new SetSignRequest.SetSignSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                // Success maps to onTaskSigned. A collected view drops it silently.
                                viewRef.get().onTaskSigned(response);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });

                ((SetSignRequest)modelRef.get()).setErrorCallback(new SetSignRequest.SetSignErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // Only the message field is logged; onSignTaskFailed gets the full
                            // error string. A throw while extracting it skips onSignTaskFailed.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSignTaskFailed(error);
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
