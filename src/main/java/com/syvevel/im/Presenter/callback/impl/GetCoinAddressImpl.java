/*
 * Requests a coin address through GetCoinAddress for a user id and access token, relaying success
 * or error strings to the caller. start creates the request, hooks both relays and starts it; stop
 * cancels it if it is still held. Each relay logs any exception from the caller's callback and
 * then drops the request reference.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.coin.GetCoinAddress;
import com.syvevel.im.Presenter.callback.GetCoinAddressCommand;
import com.log.Logger;

public class GetCoinAddressImpl implements GetCoinAddressCommand {

    private String TAG = "GetCoinAddressImpl";

    private String userId;
    private String accessToken;


    /**
     * Optional; consulted at reply time, so null here means that outcome is ignored.
     */
    private CoinAddressSuccessListener successCallback;
    private CoinAddressErrorListener errorCallback;

    private GetCoinAddress request;


    public GetCoinAddressImpl(String userId, String accessToken){
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public interface CoinAddressSuccessListener {
        void onSuccess(String result);
    }

    public interface CoinAddressErrorListener {
        void onError(String error);
    }

    public void setSuccessCallback(CoinAddressSuccessListener listener){
        successCallback = listener;
    }

    public void setErrorCallback(CoinAddressErrorListener listener){
        errorCallback = listener;
    }

    @Override
    public void start() {
        // A new request per start; an earlier one keeps running but can no longer be reached
        // through stop.
        request = new GetCoinAddress(userId,accessToken);
        request.setSuccessListener(new GetCoinAddress.SuccessListener() {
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
                        request = null;
                    }
                }
            }
        });

        request.setErrorListener(new GetCoinAddress.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    if (errorCallback != null) {
                        errorCallback.onError(error);
                    }
                } catch (Exception e){
                    // Exceptions from the error callback end here, so the caller never sees them
                    // thrown.
                    Logger.log(TAG,e.toString());
                } finally {
                    if (request != null) {
                        request = null;
                    }
                }
            }
        });

        // Started last so both relays are attached before anything can reply.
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
