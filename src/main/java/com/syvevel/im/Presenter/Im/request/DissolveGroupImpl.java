/*
 * Runs a GroupDissolver built from imToken, token, mobileId, onlyid and gid and passes its string
 * reply to the success or error listener. execute makes a new dissolver per call and registers
 * onSuccess and onError before calling send. Both callbacks cancel the dissolver after relaying.
 * Listeners are looked up when a callback fires, so changing them between execute and the reply
 * changes who is told.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.DissolveGroupCommand;
import com.syvevel.request.GroupDissolver;

public class DissolveGroupImpl implements DissolveGroupCommand {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String TAG = "DissolveGroupimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Parameters are kept as given and used only when execute builds the dissolver.
     */
    public DissolveGroupImpl(String imToken, String token, String mobileId, String onlyid, String gid) {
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

        // A fresh dissolver per call means calling execute twice sends two independent requests.
        final GroupDissolver groupDissolver = new GroupDissolver(imToken,token,mobileId,onlyid,gid);

        groupDissolver.setSuccessListener(new GroupDissolver.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,  "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onResult(result);
                    }
                    groupDissolver.cancel();
                } catch (Exception e) {
                    // Any exception from the listener or from cancel lands here; the error is
                    // logged rather than passed on.
                    Logger.log(TAG, e.toString());
                    if (groupDissolver != null) {
                        groupDissolver.cancel();
                    }
                }
            }
        });

        groupDissolver.setErrorListener(new GroupDissolver.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG,  "onError------------》model回调获取数据" + result);
                    // With no error listener set, a failure is visible only in the log.
                    if (errorListener != null) {
                        errorListener.onResult(result);
                    }
                    groupDissolver.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (groupDissolver != null) {
                        groupDissolver.cancel();
                    }
                }
            }
        });

        groupDissolver.send();
    }


    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
