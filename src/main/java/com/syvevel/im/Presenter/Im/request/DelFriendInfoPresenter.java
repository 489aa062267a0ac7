/*
 * Runs one delete-friend request and reports back through two listener interfaces. The constructor
 * stores five values that execute() passes in order to a new DeleteFriendRequest. execute() maps
 * the request's success callback to SuccessListener and its result callback to ErrorListener, then
 * starts it with execute(). After forwarding, each callback cancels the request.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.DelFriendCommand;
import com.syvevel.request.DeleteFriendRequest;
import com.log.Logger;

public class DelFriendInfoPresenter implements DelFriendCommand {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String TAG = "DelFriendInfoimpl";
    private SuccessListener successListener;
    private ErrorListener errorListener;
    public interface SuccessListener{
        void onSuccess(String data);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public interface ErrorListener{
        void onError(String data);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public DelFriendInfoPresenter(String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
    }

    @Override
    public void execute() {
        final DeleteFriendRequest request=new DeleteFriendRequest(firstValue, secondValue, thirdValue, fourthValue, fifthValue);
        request.setSuccessListener(new DeleteFriendRequest.DeleteFriendSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    Logger.print(TAG, "onSuccess------------》model回调获取数据" + result);
                    // Read at reply time, so a listener set after execute() still receives the
                    // reply, while a null listener means the reply is only logged.
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    // Reached if the listener threw before the cancel above ran, so the cancel
                    // still happens after a failing listener.
                    Logger.print(TAG, e.toString());
                    if(request!=null){
                        request.cancel();
                    }
                }
            }
        });
        // The result callback is the failure path: its data goes to errorListener.onError, never
        // to the success listener.
        request.setResultListener(new DeleteFriendRequest.DeleteFriendResultCallback() {
            @Override
            public void onResult(String data) {
                try{
                    Logger.print(TAG, "onError------------》model回调获取数据" + data);
                    if (errorListener != null) {
                        errorListener.onError(data);
                    }
                    request.cancel();
                }catch (Exception e){
                    Logger.print(TAG, e.toString());
                    if(request!=null){
                        request.cancel();
                    }

                }
            }
        });
        // Started only after both callbacks are attached, so a reply delivered during execute()
        // still finds them.
        request.execute();
    }
}
