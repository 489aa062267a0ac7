/*
 * Runs a request built from user, paging, userInfo, groupId and token strings, and forwards the
 * payload to a CoinHistoryCallback. The request class has this presenter's simple name, so it is
 * written fully qualified. requestModel holds the request strongly, and model wraps the same
 * object in a weak reference. The callback is weak and checked before use. fetchData calls
 * execute() and then installs listeners; exceptions are logged under TAG.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.MgcHistoryModel;
import com.syvevel.im.Presenter.Im.view.CoinHistoryCallback;
import java.lang.ref.WeakReference;

/**
 * GetMgcHistoryPresenter 是用于获取历史消息的控制器，以弱引用持有视图，并强引用持有模型。
 */
public class GetMgcHistoryPresenter {
    private static final String TAG = "GetMgcHistoryPresenter";
    
    private WeakReference<MgcHistoryModel> model;
    private WeakReference<CoinHistoryCallback> view;
    /**
     * Strong reference that keeps the request alive, so the weak model field stays resolvable.
     */
    private MgcHistoryModel requestModel;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetMgcHistoryPresenter(CoinHistoryCallback view, String mUserID, String username, String pageNum, String pageSize, String userInfo, String groupId, String token) {
        this.view = new WeakReference<>(view);
        // groupId is passed sixth and token seventh, matching the request constructor's parameter
        // order.
        this.requestModel = new com.syvevel.im.Presenter.Im.request.GetMgcHistoryPresenter(mUserID, username, pageNum, pageSize, userInfo, groupId, token);
        this.model = new WeakReference<>(this.requestModel);
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((com.syvevel.im.Presenter.Im.request.GetMgcHistoryPresenter) model.get()).setOnSuccessListener(new com.syvevel.im.Presenter.Im.request.GetMgcHistoryPresenter.SuccessCallback() {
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
                
                ((com.syvevel.im.Presenter.Im.request.GetMgcHistoryPresenter) model.get()).setOnErrorListener(new com.syvevel.im.Presenter.Im.request.GetMgcHistoryPresenter.ErrorCallback() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // If the message lookup throws, onError is not called and only the
                            // exception is logged.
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
