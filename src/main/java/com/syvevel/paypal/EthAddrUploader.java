package com.syvevel.paypal;

/**
 * Binds the user's ETH address (an empty address unbinds it).
 */
public class EthAddrUploader extends CoinAddrUploader {
    public interface EthAddrSuccessCallback {
        void onSuccess(String json);
    }

    public interface EthAddrErrorCallback {
        void onError(String errorMsg);
    }

    private EthAddrSuccessCallback successListener;
    private EthAddrErrorCallback errorListener;

    public EthAddrUploader(String userId, String addr, String userInfo, String phoneInfo, String url) {
        super("eth_addr", userId, addr, userInfo, phoneInfo, url);
    }

    public void setSuccessListener(EthAddrSuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(EthAddrErrorCallback errorListener) {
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
