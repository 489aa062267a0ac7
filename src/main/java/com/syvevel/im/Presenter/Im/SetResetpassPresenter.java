/*
 * Sends a password change, with current, new and repeated passwords plus salt and key string, and
 * relays the result to a weakly held SetResetPassView. The constructor builds a
 * SetResetPassRequest. load() runs it, then sets success and error callbacks that deliver to
 * onSuccess or onFailure only while the view is still reachable. Exceptions in load() and in both
 * callbacks are logged under TAG.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.SetResetPassCommand;
import com.syvevel.im.Presenter.Im.request.SetResetPassRequest;
import com.syvevel.im.Presenter.Im.view.SetResetPassView;

import java.lang.ref.WeakReference;

/**
 * 描    述:弱引用持有对象 防止内存溢出
 */
public class SetResetpassPresenter {
    private WeakReference<SetResetPassView> viewRef; // 使用弱引用持有 UI 接口对象
    private WeakReference<SetResetPassCommand> modelRef; // 使用弱引用持有 model 层请求接口对象
    /**
     * Strong reference that keeps the request reachable; without it, modelRef could be cleared and
     * load() would skip the request with no log.
     */
    private SetResetPassCommand model;
    private static final String TAG = "SetResetpassPresent";

    /**
     * 构造器
     * SetResetpassPresenter:
     * @param getDynamicList 数据回调对象
     */
    public SetResetpassPresenter(SetResetPassView getDynamicList, String userId, String surepassword, String nowpassword,
                                 String newpassword, String repassword, String randomSalt, String keystr){
        this.viewRef = new WeakReference<>(getDynamicList);
        // The request is kept strongly by this presenter and read by load() through this
        // WeakReference.
        this.model = new SetResetPassRequest(userId, surepassword, nowpassword, newpassword,
                repassword, randomSalt, keystr);
        this.modelRef = new WeakReference<>(this.model);
    }

    /**
     * load:执行异步数据获取
     */
    public void load(){
        try {

            // Reading modelRef.get() again for each call, rather than once, relies on the model
            // field to keep it from turning null between those calls.
            if (modelRef != null && modelRef.get() != null){
                modelRef.get().execute();

                ((SetResetPassRequest)modelRef.get()).setSuccessCallback(new SetResetPassRequest.SetResetPassSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onSuccess(response);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });

                ((SetResetPassRequest)modelRef.get()).setErrorCallback(new SetResetPassRequest.SetResetPassErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // Only the message field is logged; onFailure receives the whole error
                            // string, and a throw while extracting the field skips onFailure.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(error, "message"));
                            if (viewRef != null && viewRef.get() != null){
                                viewRef.get().onFailure(error);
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
