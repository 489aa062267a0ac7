/*
 * Loads the provinces for a country and level, and hands the raw response string to a
 * ProvinceCallback on success or on error. The constructor builds the request. loadProvinceList
 * starts it and attaches handlers that call the strongly held callback directly. Exceptions thrown
 * by the callback or while starting the request are logged under the tag, not rethrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.GetProvinceList;
import com.syvevel.im.Presenter.Im.request.GetProvinceListImpl;
import com.syvevel.im.Presenter.Im.view.ProvinceCallback;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * 获取省列表
 */
public class ProvinceListPresenter {

    /**
     * Always a GetProvinceListImpl, which the casts in loadProvinceList require.
     */
    private GetProvinceList task;
    private ProvinceCallback view;
    private String tag = "GetProvinceListPresenter";

    public ProvinceListPresenter(ProvinceCallback view, String access_token, String country_id, String pre_level){
        this.view = view;
        task = new GetProvinceListImpl(access_token, country_id, pre_level);
    }

    /**
     * 获取省级地区
     */
    public void loadProvinceList(){
        try {
            task.execute();
            ((GetProvinceListImpl)task).setSuccessCallback(new GetProvinceListImpl.SuccessCallback() {
                @Override
                public void onSuccess(String taskInfo) {
                    try {
                        // No null check on the callback. A null one makes this call throw, and the
                        // catch below only logs it.
                        view.onProvinceListSuccess(taskInfo);
                    } catch (Exception e) {
                        Logger.d(tag, e.toString());
                    }
                }
            });
            ((GetProvinceListImpl) task).setErrorCallback(new GetProvinceListImpl.ErrorCallback() {
                @Override
                public void onError(String taskInfo) {
                    try {
                        // The message field is pulled out for the log only. The callback still
                        // gets the whole response.
                        Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(taskInfo, "message"));
                        view.onProvinceListError(taskInfo);
                    } catch (Exception e) {
                        Logger.d(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.d(tag, e.toString());
        }
    }
}
