/*
 * Runs one SearchContentLoader for each execute() call and relays its outcome to the caller's
 * callbacks. execute() creates the loader from the four stored strings, wraps it in a
 * SoftReference, attaches a success and a failure listener, and then calls load(). No field keeps
 * the loader, so each call stands alone and nothing can stop it from outside. Each listener logs
 * the result, forwards it to the matching callback if one is set, and cancels the loader whether
 * the callback returns or throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SearchContentAction;
import com.syvevel.request.SearchContentLoader;
import java.lang.ref.SoftReference;
import com.log.Logger;

public class SearchContentPresenter implements SearchContentAction {

    private static final String TAG = "GetSearchContentimpl";

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Read when a result arrives. If it is null, the result is only logged.
     */
    private SuccessCallback successCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private ErrorCallback errorCallback;

    /**
     * Passed to SearchContentLoader in order arg1 through arg4.
     */
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;

    public SearchContentPresenter(String arg1, String arg2, String arg3, String arg4) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public void execute() {
        // The loader is held by a final local, so the anonymous listeners below reach it directly
        // rather than through get().
        final SearchContentLoader task = new SearchContentLoader(arg1, arg2, arg3, arg4);
        final SoftReference<SearchContentLoader> loader = new SoftReference<>(task);
        // The local task keeps the referent strongly reachable, so get() is non-null here and the
        // listeners are always attached.
        if (loader != null && loader.get() != null) {
            task.setSuccessListener(new SearchContentLoader.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG, "GetSearchContentimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // This is reached only on a normal return from the callback. A thrown
                        // exception sends control to the catch block, which cancels instead.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (loader != null)
                            task.cancel();
                    }
                }
            });

            // The loader's failure is reported through the caller's ErrorCallback.onError.
            task.setFailureListener(new SearchContentLoader.FailureCallback() {
                @Override
                public void onFailure(String result) {
                    try {
                        Logger.log(TAG, "GetSearchContentimpl onError------------》model回调获取数据" + result);
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (loader != null)
                            task.cancel();
                    }
                }
            });

            // Loading begins only after both listeners are set.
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
