/*
 * Runs a ChangeCoinbagStatus request for one account and coin type and relays its outcome to
 * optional caller callbacks. start builds a new request, attaches success and error relays, then
 * starts it; stop cancels whatever request is still referenced. The request field is cleared when
 * either reply arrives, so stop after a reply does nothing. A start made while one is pending
 * replaces the field, so stop reaches only the newest request.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.coin.ChangeCoinbagStatus;
import com.syvevel.im.Presenter.callback.ChangeCoinbagStatusCommand;
import com.log.Logger;

public class ChangeCoinbagStatusImpl implements ChangeCoinbagStatusCommand{
    private String TAG = "ChangeCoinbagStatusImpl";

    private String accountId;
    private String coinType;
    /**
     * Read when the reply arrives, not at start, so a callback set after start still takes effect
     * if it is set before the reply.
     */
    private CoinbagSuccessListener successCallback;
    private CoinbagListener errorCallback;
    private ChangeCoinbagStatus request;


    public ChangeCoinbagStatusImpl(String accountId, String coinType) {
        this.accountId = accountId;
        this.coinType = coinType;
    }

    public interface CoinbagSuccessListener{
        void onSuccess(String result);
    }

    public interface CoinbagListener{
        void onError(String error);
    }

    public void setSuccessCallback(CoinbagSuccessListener callback){
        successCallback = callback;
    }
    public void setErrorCallback(CoinbagListener callback){
        errorCallback = callback;
    }

    @Override
    public void start() {
        request = new ChangeCoinbagStatus(accountId,coinType);
        request.setSuccessListener(new ChangeCoinbagStatus.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                // An exception thrown by the caller's callback is logged rather than passed back
                // into the request.
                try {
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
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

        request.setErrorListener(new ChangeCoinbagStatus.ErrorListener() {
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
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
