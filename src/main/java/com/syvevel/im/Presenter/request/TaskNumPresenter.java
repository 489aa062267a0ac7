package com.syvevel.im.Presenter.request;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetTaskNumCommand;
import com.syvevel.request.SigninTask;

/**
 * Starts a SigninTask with the four stored parameters when the implemented GetTaskNumCommand fires
 * execute. The reply text goes unchanged to the optional success or error callback.
 */
public class TaskNumPresenter implements GetTaskNumCommand {
    private String TAG = "GetTaskNumpl";
    private String requestParam1,requestParam2,requestParam3,requestParam4;
    private TaskNumSuccessCallback successCallback;
    private TaskNumErrorCallback errorCallback;

    public TaskNumPresenter(String requestParam1, String requestParam2, String requestParam3, String requestParam4) {
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
    }


    /**
     * The callbacks are read when the task answers, not when it starts, so they may be set after
     * execute. If one is null, the reply is only logged.
     */
    public void setSuccessCallback(TaskNumSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(TaskNumErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // A new task is made on every execute call, so repeated calls run independent requests.
        final SigninTask request = new SigninTask(requestParam1, requestParam2, requestParam3, requestParam4);
        request.setOnSuccessListener(new SigninTask.OnSuccessListener() {
            @Override
            public void onSuccess(String successData) {
                try {
                    Logger.log(TAG,"onSuccess"+"------------》model回调获取数据"+successData);
                    if (successCallback != null){
                        successCallback.onSuccess(successData);
                    }
                   // cancel runs after forwarding. If the callback throws, the catch calls cancel
                   // instead, so the task is cancelled either way.
                   request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        request.setOnFailureListener(new SigninTask.OnFailureListener() {
            @Override
            public void onFailure(String errorMsg) {
                try {
                    Logger.log(TAG,"onError"+"------------》model回调获取数据"+errorMsg);
                    if (errorCallback != null){
                        errorCallback.onError(errorMsg);
                    }
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        request.execute();
    }
    public interface TaskNumSuccessCallback {
        /**
         * 获取数据成功时回调
         *
         * @param successData 数据
         */
        void onSuccess(String successData);
    }

    public interface TaskNumErrorCallback {
        /**
         * error返回信息
         */
        void onError(String errorMsg);
    }
}
