/*
 * Loads the coin list for one user id through GetCoinList and hands the raw result string to
 * optional callbacks. start builds and starts a new request with success and error relays; stop
 * cancels the held request. The held reference is cleared after whichever reply comes first, or by
 * stop, so it shows whether a request is still outstanding.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.coin.GetCoinList;
import com.syvevel.im.Presenter.callback.GetCoinListCommand;
import com.log.Logger;

public class GetCoinListImpl implements GetCoinListCommand {
    private String TAG = "GetCoinListImpl";

    private String userId;

    private CoinListSuccessListener successCallback;
    private CoinListErrorListener errorCallback;
    /**
     * Outstanding request, or null once it has replied or been stopped; overwritten by each start.
     */
    private GetCoinList request;

    public GetCoinListImpl(String userId){
        this.userId = userId;
    }


    public interface CoinListSuccessListener {
        void onSuccess(String result);
    }
    public interface CoinListErrorListener {
        void onError(String result);
    }

    public void setSuccessCallback(CoinListSuccessListener callback){
        successCallback = callback;
    }
    public void setErrorCallback(CoinListErrorListener callback){
        errorCallback = callback;
    }

    @Override
    public void start() {
        request = new GetCoinList(userId);
        request.setSuccessListener(new GetCoinList.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                } finally {
                    if (request != null) {
                        // Cleared even when the callback throws, because this runs in finally.
                        request = null;
                    }
                }
            }
        });

        request.setErrorListener(new GetCoinList.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    if (errorCallback != null) {
                        errorCallback.onError(error);
                    }
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                } finally {
                    if (request != null) {
                        request = null;
                    }
                }
            }
        });

        request.start();
    }

    @Override
    public void stop() {
        // cancel runs before the field is cleared, and only while a request is still held, so stop
        // before start or after a reply does nothing.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
