package com.syvevel.im.Presenter.request;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.BindInfoCommand;
import com.syvevel.request.BindInfoRequest;

/**
 * On BindInfoCommand.execute(), starts a BindInfoRequest with the four parameters. The reply
 * text goes unchanged to the optional callbacks.
 */
public class BindInfoPresenter implements BindInfoCommand {
    private String TAG = "BindInfopl";
    private String requestParam1,requestParam2,requestParam3,requestParam4;
    private BindInfoSuccessCallback successCallback;
    private BindInfoErrorCallback errorCallback;

    public BindInfoPresenter(String requestParam1, String requestParam2, String requestParam3, String requestParam4) {
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
    }

    /**
     * Read when the reply arrives, so it may be set after execute. If null, the reply is only
     * logged.
     */
    public void setSuccessCallback(BindInfoSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(BindInfoErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // Local and final so that both listeners cancel this same request. Each execute call makes
        // its own request.
        final BindInfoRequest request = new BindInfoRequest(requestParam1, requestParam2, requestParam3,requestParam4);
        request.setSuccessCallback(new BindInfoRequest.BindInfoSuccessCallback() {
            @Override
            public void onSuccess(String successData) {
                try {
                    Logger.log(TAG,"onSuccess"+"------------》model回调获取数据"+successData);
                    if (successCallback != null){
                        successCallback.onSuccess(successData);
                    }
                    // cancelRequest follows forwarding. If the callback throws, the catch calls it
                    // instead, so the request is cancelled whether or not the callback succeeds.
                    request.cancelRequest();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelRequest();
                    }
                }
            }
        });
        request.setFailureCallback(new BindInfoRequest.BindInfoFailureCallback() {
            @Override
            public void onFailure(String errorMsg) {
                try {
                    Logger.log(TAG,"onError"+"------------》model回调获取数据"+errorMsg);
                    if (errorCallback != null){
                        errorCallback.onError(errorMsg);
                    }
                    request.cancelRequest();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelRequest();
                    }
                }
            }
        });
        request.startRequest();
    }
    public interface BindInfoSuccessCallback {
        /**
         * 获取数据成功时回调
         *
         * @param successData 数据
         */
        void onSuccess(String successData);
    }

    public interface BindInfoErrorCallback {
        /**
         * error返回信息
         */
        void onError(String errorMsg);
    }
}
