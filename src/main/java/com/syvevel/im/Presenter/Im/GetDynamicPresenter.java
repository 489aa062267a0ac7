/*
 * Runs a Dynamic request built from user, paging and postId strings. It shows the outcome on a
 * DynamicDetailCallback through showGetDynamicSuccess or showGetDynamicError. Although model is a
 * WeakReference, modelHolder keeps a strong reference to the same request, so the request stays
 * reachable for the presenter's lifetime. Only the callback is weak, and it is checked again
 * before each call. Exceptions are logged under TAG.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.DynamicModel;
import com.syvevel.im.Presenter.Im.request.Dynamic;
import com.syvevel.im.Presenter.Im.view.DynamicDetailCallback;
import java.lang.ref.WeakReference;

/**
 * GetDynamicPresenter 是用于获取动态信息的控制器，以弱引用持有视图和模型。
 */
public class GetDynamicPresenter {
    private static final String TAG = "GetDynamicPresenter";
    
    private WeakReference<DynamicModel> model;
    /**
     * This strong field is what actually keeps the Dynamic request alive; the weak model field
     * points to the same object.
     */
    private DynamicModel modelHolder;
    private WeakReference<DynamicDetailCallback> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetDynamicPresenter(DynamicDetailCallback view, String mUserID, String username, String pageNum, String pageSize, String postId) {
        this.view = new WeakReference<>(view);
        this.modelHolder = new Dynamic(mUserID, username, pageNum, pageSize, postId);
        this.model = new WeakReference<>(this.modelHolder);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((Dynamic) model.get()).setSuccessListener(new Dynamic.SuccessListener() {
                    @Override
                    public void onSuccess(String encryptData) {
                        try{
                            if (view != null && view.get() != null) {
                                view.get().showGetDynamicSuccess(encryptData);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                
                ((Dynamic) model.get()).setErrorListener(new Dynamic.ErrorListener() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // The message is logged first. If that lookup throws,
                            // showGetDynamicError is skipped and only the exception is logged.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(encryptData, "message"));
                            if (view != null && view.get() != null) {
                                view.get().showGetDynamicError(encryptData);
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
