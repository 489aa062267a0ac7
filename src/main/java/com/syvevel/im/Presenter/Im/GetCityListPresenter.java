/*
 * Creates a CityList request from four strings and, on fetch, runs it and attaches listeners that
 * forward the reply string to the view's onSuccess or onFailure. The model field is typed as
 * Transfer and cast to CityList for the setters; this works because the constructor stores a
 * CityList. The view is used without a null check, so a null view turns each callback into a
 * NullPointerException that the inner catch only logs.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.Transfer;
import com.syvevel.im.Presenter.Im.request.CityList;
import com.syvevel.im.Presenter.Im.view.GetCityListView;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * Holds strong references. A CityList request feeds a GetCityListView's onSuccess or onFailure.
 */
public class GetCityListPresenter {
    private String TAG = "GetCityListPresenter";
    private Transfer model;
    private GetCityListView view;

    public GetCityListPresenter(GetCityListView view,String str, String str2, String str3, String str4) {
        this.view = view;
        this.model = new CityList(str, str2, str3, str4);
    }

    public void fetch() {
        try {
            this.model.execute();
            ((CityList) this.model).setSuccessListener(new CityList.SuccessListener() {
                @Override
                public void onSuccess(String str) {
                    try {
                        view.onSuccess(str);
                    } catch (Exception e) {
                        Logger.info(TAG, e.toString());
                    }

                }
            });
            ((CityList) this.model).setErrorListener(new CityList.ErrorListener() {
                @Override
                public void onError(String str) {
                    try {
                        // If extracting "message" throws, onFailure is skipped and only the
                        // exception is logged.
                        Logger.info(TAG, "onError------------》回调获取数据" + JsonHelper.getString2(str,"message"));
                        view.onFailure(str);
                    } catch (Exception e) {
                        Logger.info(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.info(this.TAG, e.toString());
        }

    }
}
