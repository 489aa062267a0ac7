/*
 * Fetches the city list through a CityListLoader created fresh on every execute() from the four
 * constructor strings. A success and an error callback are attached before startRequest(). Each
 * one logs the payload, passes it to the listener field of the same kind if that is set, and then
 * cancels the loader. If the listener throws, the exception is logged and the loader is cancelled
 * in the catch. Listeners are looked up when the callback runs, so they may be set or replaced
 * after execute().
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.Transfer;
import com.syvevel.request.CityListLoader;

public class CityList implements Transfer {

    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Passed unchanged to each new CityListLoader.
     */
    private String appId, userId, token, pageIndex;
    private String tag = "GetCityListimpl";

    public CityList(String appId, String userId, String token, String pageIndex) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {

        // One loader per call; it is final so both callbacks can cancel it, and separate calls
        // never share one.
        final CityListLoader cityListLoader = new CityListLoader(appId, userId, token, pageIndex);

        cityListLoader.setSuccessListener(new CityListLoader.CityListSuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(tag, "GetCityListimpl onSuccess------------》model回调获取数据" + json);
                    // With no listener, the JSON is only logged.
                    if (successListener != null) {
                        successListener.onSuccess(json);
                    }
                    // Cancel after delivery; a throwing listener reaches the catch, which logs and
                    // cancels, so nothing propagates out of onSuccess.
                    cityListLoader.cancelRequest();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (cityListLoader != null) {
                        cityListLoader.cancelRequest();
                    }

                }
            }
        });


        // Register the error listeners
        cityListLoader.setErrorListener(new CityListLoader.CityListErrorListener() {
            @Override
            public void onError(String errorCode) {
                try {
                    Logger.log(tag, "GetCityListimpl onError------------》model回调获取数据" + errorCode);
                    if (errorListener != null) {
                        // The error code is forwarded unchanged; no retry.
                        errorListener.onError(errorCode);
                    }
                    cityListLoader.cancelRequest();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (cityListLoader != null) {
                        cityListLoader.cancelRequest();
                    }

                }
            }
        });

        // Called after both callbacks are registered, so an early reply is still handled.
        cityListLoader.startRequest();
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String errorCode);
    }
}
