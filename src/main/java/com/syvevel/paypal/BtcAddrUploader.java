package com.syvevel.paypal;

/**
 * Binds the user's BTC address (an empty address unbinds it).
 */
public class BtcAddrUploader extends CoinAddrUploader {
    public interface BtcAddrSuccessCallback {
        void onSuccess(String json);
    }

    public interface BtcAddrErrorCallback {
        void onError(String errorMsg);
    }

    private BtcAddrSuccessCallback successListener;
    private BtcAddrErrorCallback errorListener;

    public BtcAddrUploader(String userId, String addr, String userInfo, String phoneInfo, String url) {
        super("btc_addr", userId, addr, userInfo, phoneInfo, url);
    }

    public void setSuccessListener(BtcAddrSuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(BtcAddrErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    protected void succeed(String result) {
        if (successListener != null) {
            successListener.onSuccess(result);
        }
    }

    @Override
    protected void fail(String result) {
        if (errorListener != null) {
            errorListener.onError(result);
        }
    }
}
