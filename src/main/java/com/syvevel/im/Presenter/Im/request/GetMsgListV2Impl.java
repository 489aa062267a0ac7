/*
 * Runs one IpcLostMessageFetcher each time execute is called and forwards its success or fallback
 * result string to the matching optional callback. The constructor takes its strings in the order
 * first, second, fifth, third, fourth, sixth, seventh. execute passes them to the fetcher in that
 * same order, so each value ends up where it was passed in. Each listener cancels the fetcher in a
 * finally block, so cleanup runs whether the callback returns or throws. An Exception from the
 * callback is logged and not rethrown.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.message.IpcLostMessageFetcher;
import com.syvevel.im.Presenter.Im.action.GetMsgListCommand;

public class GetMsgListV2Impl implements GetMsgListCommand {
    private String TAG = "GetMsgListimpl";



    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;
    private String seventhArg;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * The third parameter is stored in fifthArg. Callers must follow this signature's order, not
     * the field numbers.
     */
    public GetMsgListV2Impl(String firstArg, String secondArg, String fifthArg, String thirdArg, String fourthArg, String sixthArg, String seventhArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
        this.seventhArg = seventhArg;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // Uses the constructor's parameter order, so values keep their positions through to the
        // fetcher.
        final IpcLostMessageFetcher fetcher = new IpcLostMessageFetcher(firstArg, secondArg, fifthArg, thirdArg, fourthArg, sixthArg, seventhArg);
        fetcher.setSuccessListener(new IpcLostMessageFetcher.IpcFetchSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // 释放资源
                    if (fetcher != null) {
                        fetcher.cancelFetch();
                    }
                }
            }
        });
        // A fallback reply is delivered through errorCallback, with the result string unchanged.
        fetcher.setFallbackListener(new IpcLostMessageFetcher.IpcFetchFallbackListener() {
            @Override
            public void onFallback(String result) {

                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // 释放资源
                    if (fetcher != null) {
                        fetcher.cancelFetch();
                    }
                }

            }
        });
        // Both listeners are set before the fetch starts. Every execute creates a separate fetcher
        // that is cancelled by its own listeners.
        fetcher.startFetch();
    }
}
