/*
 * Loads the regions for a user, country and level, and passes the raw response string to a
 * RegionCallback on success or on error. The constructor creates the request. loadRegionList
 * starts it and attaches handlers that call the strongly held callback directly. Exceptions from
 * the callback or from starting the request are logged under the tag and never rethrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.GetRegionList;
import com.syvevel.im.Presenter.Im.request.GetRegionListImpl;
import com.syvevel.im.Presenter.Im.view.RegionCallback;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * 获取地区列表
 */
public class RegionListPresenter {

    /**
     * Always a GetRegionListImpl, and the casts in loadRegionList depend on that.
     */
    private GetRegionList task;
    private RegionCallback view;
    private String tag = "GetRegionListPresenter";

    /**
     * The callback is stored without a null check. A null one makes each handler throw, and the
     * exception is caught and logged.
     */
    public RegionListPresenter(RegionCallback view, String access_token, String user_id, String country_id, String pre_level){
        this.view = view;
        task = new GetRegionListImpl(access_token, user_id, country_id, pre_level);
    }

    public void loadRegionList(){
        try {
            task.execute();
            ((GetRegionListImpl)task).setSuccessCallback(new GetRegionListImpl.SuccessCallback() {
                @Override
                public void onSuccess(String taskInfo) {
                    try {
                        view.onRegionListSuccess(taskInfo);
                    } catch (Exception e) {
                        Logger.d(tag, e.toString());
                    }
                }
            });
            ((GetRegionListImpl) task).setErrorCallback(new GetRegionListImpl.ErrorCallback() {
                @Override
                public void onError(String taskInfo) {
                    try {
                        // The message field is read for the log only. The callback gets the whole
                        // error response.
                        Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(taskInfo, "message"));
                        view.onRegionListError(taskInfo);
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
