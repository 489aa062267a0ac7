/*
 * Sends one CheckVerifySender per execute() call, built from the four strings stored by the
 * constructor, and maps its two reply kinds onto the presenter's callbacks. Both listeners log
 * under TAG and forward the text unchanged if the matching callback is set. They then cancel the
 * sender, catching any callback exception and cancelling on that path as well. Nothing about a
 * sender is kept on the presenter, so each call is independent and cannot be cancelled from
 * outside.
 */
package com.syvevel.im.Presenter.request;

import com.log.Logger;
import com.login.register.CheckVerifySender;
import com.syvevel.im.Presenter.callback.GetUsernameByPhoneCommand;

/**
 * On GetUsernameByPhoneCommand.execute(), sends a CheckVerifySender request built from the four
 * parameters. A username reply goes to the success callback, and a result reply goes to the error
 * callback.
 */
public class UserNameByPhonePresenter implements GetUsernameByPhoneCommand {
    /**
     * Static, so every instance logs under the same prefix.
     */
    private static final String TAG = "GetUserNameByPhoneimpl";
    /**
     * Filled once by the constructor and read on every execute call.
     */
    private String requestParam1,requestParam2,requestParam3,requestParam4;
    private UserNameSuccessCallback successCallback;
    private UserNameErrorCallback errorCallback;

    /**
     * Read when the reply arrives, so it may be set after execute. A null callback leaves the reply
     * only logged.
     */
    public void setSuccessCallback(UserNameSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Read when a result reply arrives, so it may be set after execute. A null value leaves the
     * result only logged.
     */
    public void setErrorCallback(UserNameErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public UserNameByPhonePresenter(String requestParam1, String requestParam2, String requestParam3, String requestParam4) {
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
    }

    @Override
    public void execute() {
        // Final local, so both listeners can capture it and cancel the same sender.
        final CheckVerifySender request = new CheckVerifySender(requestParam1, requestParam2,requestParam3,requestParam4);
        // A username reply counts as success here.
        request.setUsernameCallback(new CheckVerifySender.UsernameCallback() {
            @Override
            public void onUsername(String username) {
                try {
                    Logger.log(TAG, "onSuccess" + "------------》model回调获取数据" + username);
                    if (successCallback != null) {
                        // Only the username string is passed on. The caller's onSuccess parameter
                        // carries it.
                        successCallback.onSuccess(username);
                    }
                    // Reached only when the callback returns normally. Otherwise the catch block
                    // cancels.
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        // A result reply goes to errorCallback, not to successCallback.
        request.setResultCallback(new CheckVerifySender.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Logged with the onError label, matching the callback it is routed to.
                    Logger.log(TAG, "onError" + "------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        // Called after both listeners are set, so neither reply kind can be missed.
        request.send();
    }
    /**
     * Receives the username text from the sender.
     */
    public interface UserNameSuccessCallback {
        /**
         * 获取数据成功时回调
         *
         * @param successData 数据
         */
        void onSuccess(String successData);
    }

    /**
     * Receives the result text from the sender.
     */
    public interface UserNameErrorCallback {
        /**
         * error返回信息
         */
        void onError(String errorMsg);
    }
}
