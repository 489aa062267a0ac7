package com.syvevel.im.Presenter.Im.request;

/**
 * Holds an optional success listener and an optional error listener. Either may be left null.
 */
public class RepealMsgModel {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String tag = "RepealMsgModelimpl";


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
