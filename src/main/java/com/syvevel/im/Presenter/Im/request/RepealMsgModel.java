package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.RepealMsgCommand;

/**
 * Withdraws a message (RepealMsgCommand). Holds an optional success listener and an optional error
 * listener. Either may be left null.
 */
public class RepealMsgModel implements RepealMsgCommand {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String tag = "RepealMsgModelimpl";


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Posts the repeal_message request for the logged-in user on a background thread; the reply goes to
     * the success listener when its code is 200, else (or "SEND_MSG_ERROR" when the post fails)
     * to the error listener. Either listener may be set after execute(), before the reply.
     */
    @Override
    public void execute() {
        HistoryMsgPresenter.post("repeal_message", tag, result -> {
            if (successListener != null) {
                successListener.onSuccess(result);
            }
        }, error -> {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        });
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
