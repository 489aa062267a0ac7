/*
 * Fetches a hot-dynamics page through a request object and forwards the payload to a
 * HotDynamicListCallback. The request class shares this presenter's simple name, so it is
 * referenced fully qualified. The callback is weak and checked before use. modelHolder keeps the
 * request strongly reachable behind the weak model field. fetchData calls execute() and then
 * installs success and error listeners; exceptions are logged under TAG and dropped.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.HotDynamicListModel;
import com.syvevel.im.Presenter.Im.view.HotDynamicListCallback;
import java.lang.ref.WeakReference;

/**
 * GetHotDynamicListPresenter 是用于获取热门动态列表的控制器，以弱引用持有视图，并以强引用持有模型。
 */
public class GetHotDynamicListPresenter {
    /**
     * Log lines for this presenter appear under this shortened tag, not the full class name.
     */
    private static final String TAG = "GetHotDynamicListPr";
    
    private WeakReference<HotDynamicListModel> model;
    /**
     * Strong reference that prevents the weakly held request from being collected while the
     * presenter exists.
     */
    private HotDynamicListModel modelHolder;
    private WeakReference<HotDynamicListCallback> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetHotDynamicListPresenter(HotDynamicListCallback view, String mUserID, String username, String pageNum, String pageSize, String userInfo, String token) {
        this.view = new WeakReference<>(view);
        // The six strings go to the request unchanged, in the order received.
        this.modelHolder = new com.syvevel.im.Presenter.Im.request.GetHotDynamicListPresenter(mUserID, username, pageNum, pageSize, userInfo, token);
        this.model = new WeakReference<>(modelHolder);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((com.syvevel.im.Presenter.Im.request.GetHotDynamicListPresenter) model.get()).setOnSuccessListener(new com.syvevel.im.Presenter.Im.request.GetHotDynamicListPresenter.SuccessCallback() {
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
                
                ((com.syvevel.im.Presenter.Im.request.GetHotDynamicListPresenter) model.get()).setOnErrorListener(new com.syvevel.im.Presenter.Im.request.GetHotDynamicListPresenter.ErrorCallback() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // An exception in the message lookup skips onError, because both
                            // statements share the try.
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
