/*
 * Runs a GroupExiter built from imToken, token, mobileId, onlyid and gid and forwards its string
 * reply to the caller's success or error listener. Each execute creates a new exiter, attaches
 * onSuccess and onError, then calls send. Either callback relays the reply if a listener is set,
 * then cancels the exiter. A listener that throws is logged, and the exiter is cancelled in the
 * catch instead.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ExitGroupCommand;
import com.syvevel.request.GroupExiter;

public class ExitGroupImpl implements ExitGroupCommand {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String TAG = "ExitGroupimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Stores the five identifiers as given; no validation happens here or in execute.
     */
    public ExitGroupImpl(String imToken, String token, String mobileId, String onlyid, String gid) {
        this.imToken = imToken;
        this.token = token;
        this.mobileId = mobileId;
        this.onlyid = onlyid;
        this.gid = gid;
    }

    private String imToken;
    private String token;
    private String mobileId;
    private String onlyid;
    private String gid;

    @Override
    public void execute() {

        final GroupExiter groupExiter = new GroupExiter(imToken,token,mobileId,onlyid,gid);

        // Callbacks are registered before send so that they are in place before the request goes
        // out.
        groupExiter.setSuccessListener(new GroupExiter.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,  "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onResult(result);
                    }
                    // Cancel follows the relay so the exiter is released only after the listener
                    // has run.
                    groupExiter.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (groupExiter != null) {
                        groupExiter.cancel();
                    }
                }
            }
        });

        groupExiter.setErrorListener(new GroupExiter.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG,  "onError------------》model回调获取数据" + result);
                    // errorListener is read now, so one set after execute still receives this
                    // failure.
                    if (errorListener != null) {
                        errorListener.onResult(result);
                    }
                    groupExiter.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (groupExiter != null) {
                        groupExiter.cancel();
                    }
                }
            }
        });

        groupExiter.send();

    }



    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
