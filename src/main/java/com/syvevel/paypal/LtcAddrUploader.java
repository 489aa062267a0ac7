package com.syvevel.paypal;

/**
 * Binds the user's LTC address (an empty address unbinds it).
 */
public class LtcAddrUploader extends CoinAddrUploader {
    public interface LtcAddrSuccessCallback {
        void onSuccess(String json);
    }

    public interface LtcAddrErrorCallback {
        void onError(String errorMsg);
    }

    private LtcAddrSuccessCallback successListener;
    private LtcAddrErrorCallback errorListener;

    public LtcAddrUploader(String userId, String addr, String userInfo, String phoneInfo, String url) {
        super("ltc_addr", userId, addr, userInfo, phoneInfo, url);
    }

    public void setSuccessListener(LtcAddrSuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(LtcAddrErrorCallback errorListener) {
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
