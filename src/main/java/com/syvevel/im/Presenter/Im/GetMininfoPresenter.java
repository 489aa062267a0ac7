/*
 * Runs a GetMinInfoImpl request built from user, userInfo and searchname strings, and reports to a
 * MininfoView through onMiniInfoSuccess or onMiniInfoError. The view is weak and checked before
 * each call. modelHolder keeps the request strongly reachable behind the weak model field.
 * fetchData calls execute() and then registers the callbacks; every exception is logged under TAG
 * and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.MininfoModel;
import com.syvevel.im.Presenter.Im.request.GetMinInfoImpl;
import com.syvevel.im.Presenter.Im.view.MininfoView;
import java.lang.ref.WeakReference;

/**
 * GetMininfoPresenter 控制器，以弱引用持有视图，并以强引用持有模型。
 */
public class GetMininfoPresenter {
    private static final String TAG = "GetMininfoPresenter";
    
    private WeakReference<MininfoModel> model;
    /**
     * Strong reference that keeps the GetMinInfoImpl alive while the presenter exists.
     */
    private MininfoModel modelHolder;
    private WeakReference<MininfoView> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetMininfoPresenter(MininfoView view, String mUserID, String username, String userInfo, String searchname) {
        this.view = new WeakReference<>(view);
        // The four strings pass unchanged into GetMinInfoImpl; there are no paging parameters.
        this.modelHolder = new GetMinInfoImpl(mUserID, username, userInfo, searchname);
        this.model = new WeakReference<>(this.modelHolder);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((GetMinInfoImpl) model.get()).setSuccessCallback(new GetMinInfoImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String encryptData) {
                        try{
                            if (view != null && view.get() != null) {
                                view.get().onMiniInfoSuccess(encryptData);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                
                ((GetMinInfoImpl) model.get()).setErrorCallback(new GetMinInfoImpl.ErrorCallback() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // An exception from the message lookup skips onMiniInfoError, because
                            // both statements share this try block.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(encryptData, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onMiniInfoError(encryptData);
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
