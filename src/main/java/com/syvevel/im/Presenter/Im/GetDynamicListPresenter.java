/*
 * Fetches a page of dynamics through a DynamicList request and passes the payload to a
 * GetDynamicListView. The view is weakly referenced. The request is kept strongly in modelHolder
 * and reached through the weak model field. fetchData calls execute() and then registers the
 * listeners. Success goes to onSuccess, and failure goes to onFailure after the message is logged;
 * every exception is logged under TAG and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.DynamicListModel;
import com.syvevel.im.Presenter.Im.request.DynamicList;
import com.syvevel.im.Presenter.Im.view.GetDynamicListView;
import java.lang.ref.WeakReference;

/**
 * GetDynamicListPresenter 是用于获取动态列表的控制器，以弱引用持有视图，并以强引用持有模型。
 */
public class GetDynamicListPresenter {
    private static final String TAG = "GetDynamicListPresenter";
    
    private WeakReference<DynamicListModel> model;
    /**
     * Holds the request strongly, so the weak model reference cannot be cleared while this
     * presenter exists.
     */
    private DynamicListModel modelHolder;
    private WeakReference<GetDynamicListView> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetDynamicListPresenter(GetDynamicListView view, String mUserID, String username, String pageNum, String pageSize, String userInfo, String token) {
        this.view = new WeakReference<>(view);
        // The strings go to DynamicList unchanged, in this order: user ID, username, page number,
        // page size, userInfo, token.
        this.modelHolder = new DynamicList(mUserID, username, pageNum, pageSize, userInfo, token);
        this.model = new WeakReference<>(this.modelHolder);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((DynamicList) model.get()).setSuccessListener(new DynamicList.SuccessListener() {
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
                
                ((DynamicList) model.get()).setErrorListener(new DynamicList.ErrorListener() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // The message is logged before the view call. An exception from either
                            // step lands in the catch below.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(encryptData, "message"));
                            view.get().onFailure(encryptData);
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
