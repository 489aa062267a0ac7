package com.syvevel.im.Presenter.Im.request;

/**
 * Holds a success and an error callback; it implements no model interface and has no execute().
 */
public class HistoryMsgPresenter {

    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    private String logTag = "GetHistroyMsgModelimpl";

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }
}
