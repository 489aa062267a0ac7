/*
 * Runs a request that shares this presenter's simple name and passes its payload to a
 * PayPwdCheckCallback. The constructor builds the request from user, paging and userInfo strings.
 * The request is kept strongly in modelHolder, while the callback is only weakly referenced and
 * checked before each call. fetchData calls execute() and then registers success and error
 * listeners; every exception is logged under TAG.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.MallUsernameModel;
import com.syvevel.im.Presenter.Im.view.PayPwdCheckCallback;
import java.lang.ref.WeakReference;

/**
 * GetMallUsernamePresenter 是用于获取商城用户名的控制器，以弱引用持有视图，并以强引用保持模型存活。
 */
public class GetMallUsernamePresenter {
    private static final String TAG = "GetMallUsernamePresenter";
    
    private WeakReference<MallUsernameModel> model;
    /**
     * Keeps the request strongly reachable, so the weak model field keeps resolving and fetchData
     * does not silently skip the call.
     */
    private MallUsernameModel modelHolder;
    private WeakReference<PayPwdCheckCallback> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetMallUsernamePresenter(PayPwdCheckCallback view, String mUserID, String username, String pageNum, String pageSize, String userInfo) {
        this.view = new WeakReference<>(view);
        // The fully qualified name is required because the request class and this presenter share
        // a simple name.
        this.modelHolder = new com.syvevel.im.Presenter.Im.request.GetMallUsernamePresenter(mUserID, username, pageNum, pageSize, userInfo);
        this.model = new WeakReference<>(modelHolder);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((com.syvevel.im.Presenter.Im.request.GetMallUsernamePresenter) model.get()).setOnSuccessListener(new com.syvevel.im.Presenter.Im.request.GetMallUsernamePresenter.SuccessCallback() {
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
                
                ((com.syvevel.im.Presenter.Im.request.GetMallUsernamePresenter) model.get()).setOnErrorListener(new com.syvevel.im.Presenter.Im.request.GetMallUsernamePresenter.ErrorCallback() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // The logged message comes before onError in the same try, so a lookup
                            // exception keeps the callback from running.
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
