/*
 * Runs a DynamicLoveList request built from user, paging, userInfo, postId and token strings, and
 * reports the payload to a CardIdCallback. The callback is held weakly and checked before each
 * use. The request is held strongly by modelHolder and read through a weak reference. fetchData
 * calls execute() and then installs success and error listeners; every exception is logged and
 * swallowed.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.DynamicLoveListModel;
import com.syvevel.im.Presenter.Im.request.DynamicLoveList;
import com.syvevel.im.Presenter.Im.view.CardIdCallback;
import java.lang.ref.WeakReference;

/**
 * GetDynamicLoveListPresenter 是用于获取动态喜爱列表的控制器，以弱引用持有视图，并以强引用持有模型。
 */
public class GetDynamicLoveListPresenter {
    private static final String TAG = "GetDynamicLoveListPresenter";
    
    private WeakReference<DynamicLoveListModel> model;
    /**
     * Strong copy of the request. Without it, the only reference would be the weak one, and
     * fetchData could find it cleared and do nothing.
     */
    private DynamicLoveListModel modelHolder;
    private WeakReference<CardIdCallback> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetDynamicLoveListPresenter(CardIdCallback view, String mUserID, String username, String pageNum, String pageSize, String userInfo, String postId, String token) {
        this.view = new WeakReference<>(view);
        // postId is passed sixth and token last, matching the DynamicLoveList constructor's
        // parameter order.
        this.modelHolder = new DynamicLoveList(mUserID, username, pageNum, pageSize, userInfo, postId, token);
        this.model = new WeakReference<>(this.modelHolder);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((DynamicLoveList) model.get()).setSuccessListener(new DynamicLoveList.SuccessListener() {
                    @Override
                    public void onSuccess(String encryptData) {
                        try{
                            if (view != null && view.get() != null) {
                                view.get().onSuccess(encryptData);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                
                ((DynamicLoveList) model.get()).setErrorListener(new DynamicLoveList.ErrorListener() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // If the message lookup throws, the error is logged and onError is not
                            // called, because both steps share this try block.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(encryptData, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onError(encryptData);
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
