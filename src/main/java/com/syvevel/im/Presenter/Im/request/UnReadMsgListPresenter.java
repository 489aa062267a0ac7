/*
 * Loads unread messages through one UnreadMessageLoader for each execute() call and relays the
 * outcome to the caller's callbacks. execute() creates the loader from the six stored strings,
 * attaches a success and an error listener, and then calls load(). The loader is held only in a
 * local. Each listener forwards the result to the matching callback if one is set and logs any
 * exception that callback throws. Neither listener cancels the loader.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.UnReadMsgListAction;
import com.syvevel.message.UnreadMessageLoader;
import com.log.Logger;

public class UnReadMsgListPresenter implements UnReadMsgListAction {
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private String TAG = "GetUnReadMsgListInfoimpl";

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private String arg1, arg2, arg3, arg4, arg5, arg6;

    /**
     * The parameters are named out of numeric order, but execute() passes them back in the same
     * order. For example, new UnReadMsgListPresenter("a", "b", "c", "d", "e", "f") stores arg2 =
     * "a", arg3 = "b" and arg1 = "c", and the loader receives "a", "b", "c", "d", "e", "f".
     */
    public UnReadMsgListPresenter(String arg2, String arg3, String arg1, String arg4, String arg5, String arg6) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
    }

    @Override
    public void execute() {
        UnreadMessageLoader task = new UnreadMessageLoader(arg2, arg3, arg1, arg4, arg5, arg6);
        // The loader was just created with new, so it is non-null and the listeners are always
        // attached.
        if (task != null) {
            task.setSuccessListener(new UnreadMessageLoader.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Only fixed markers are logged on success, not the result. The error
                        // listener logs only when the callback throws.
                        Logger.log(TAG, "1111111111111111111111111111111111111111111111111return=mSuccess");
                        if (successCallback != null) {
                            Logger.log(TAG, "return=mSuccess11111");
                            successCallback.onSuccess(result);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            task.setErrorListener(new UnreadMessageLoader.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            // Loading begins after both listeners are set.
            task.load();
        }
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String result);
    }
}
