/*
 * Loads a region list through a RegionListLoader built from four constructor strings each time
 * execute is called. The raw result string is forwarded to the optional success or error callback.
 * Each listener calls cancel on the loader after forwarding. The catch block calls cancel again
 * when the logging or the callback throws an Exception, which is logged and not rethrown. The
 * callback fields are read when the loader replies, so they can be set after execute if that
 * happens before the reply.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.RegionListLoader;
import com.syvevel.im.Presenter.Im.action.GetRegionList;

public class GetRegionListImpl implements GetRegionList {
    private String TAG = "GetRegionListimpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Passed unchanged, in this order, to the RegionListLoader constructor.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public GetRegionListImpl(String firstArg, String secondArg, String thirdArg, String fourthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public void execute() {
        final RegionListLoader loader = new RegionListLoader(firstArg, secondArg, thirdArg, fourthArg);
        loader.setSuccessListener(new RegionListLoader.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "GetRegionListimpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    // The callback gets the result before the loader is cancelled.
                    loader.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    // loader is a final local assigned before the listener was made, so it is not
                    // null and every caught Exception cancels the loader.
                    if (loader != null) {
                        loader.cancel();
                    }
                }
            }
        });
        loader.setFailureListener(new RegionListLoader.FailureCallback() {
            @Override
            public void onFailure(String result) {

                try {
                    Logger.log(TAG, "GetRegionListimpl onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                    loader.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (loader != null) {
                        loader.cancel();
                    }
                }

            }
        });
        // Loading begins only after both listeners are attached. Every execute starts a separate
        // loader.
        loader.load();
    }


}
