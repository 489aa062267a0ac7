/*
 * Runs a history-detail request built from nine strings and reports the payload to a
 * HistoryDetailView. The request class shares this presenter's simple name, so it is written fully
 * qualified. The view is weak and checked before each call. heldModel keeps the request strongly
 * reachable behind the weak model field. fetchData calls execute() and then installs listeners
 * that map success and error to showHistoryDetailSuccess and showHistoryDetailError; all
 * exceptions are logged under TAG.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.HistoryDetailModel;
import com.syvevel.im.Presenter.Im.view.HistoryDetailView;
import java.lang.ref.WeakReference;

/**
 * GetHistoryDetailPresenter 是用于获取历史详情信息的控制器，以弱引用持有视图，并以强引用保留模型。
 */
public class GetHistoryDetailPresenter {
    private static final String TAG = "GetHistoryDetailPresenter";
    
    private WeakReference<HistoryDetailModel> model;
    /**
     * Strong reference to the request. It keeps model.get() non-null for as long as this presenter
     * lives.
     */
    private HistoryDetailModel heldModel;
    private WeakReference<HistoryDetailView> view;

    /**
     * 构造方法。
     * @param view 视图依赖注入
     */
    public GetHistoryDetailPresenter(HistoryDetailView view, String mUserID, String username, String userInfo, String res_id,
                                     String order, String sys_extend, String search_name, String page_num, String page_size) {
        this.view = new WeakReference<>(view);
        // The assignment expression stores the request in heldModel and hands the same object to
        // the WeakReference in one step, so both fields refer to one instance.
        this.model = new WeakReference<>(this.heldModel = new com.syvevel.im.Presenter.Im.request.GetHistoryDetailPresenter(mUserID, username, userInfo, res_id, order, sys_extend, search_name, page_num, page_size));
    }

    /**
     * 获取数据的方法。
     */
    public void fetchData() {
        try {
            if (model != null && model.get() != null) {
                model.get().execute();
                
                ((com.syvevel.im.Presenter.Im.request.GetHistoryDetailPresenter) model.get()).setOnSuccessListener(new com.syvevel.im.Presenter.Im.request.GetHistoryDetailPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String encryptData) {
                        try{
                            if (view != null && view.get() != null) {
                                view.get().showHistoryDetailSuccess(encryptData);
                            }
                        }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                
                ((com.syvevel.im.Presenter.Im.request.GetHistoryDetailPresenter) model.get()).setOnErrorListener(new com.syvevel.im.Presenter.Im.request.GetHistoryDetailPresenter.ErrorCallback() {
                    @Override
                    public void onError(String encryptData) {
                        try{
                            // Logging the message and notifying the view share this try block, so
                            // a failed lookup means the view is not told of the error.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(encryptData, "message"));
                            if (view != null && view.get() != null) {
                                view.get().showHistoryDetailError(encryptData);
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
