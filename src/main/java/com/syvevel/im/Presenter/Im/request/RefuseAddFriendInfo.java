/*
 * Sends one RefuseAddFriendRequest per execute() call, built from the six stored string arguments.
 * A success callback and a result callback forward the reply to this object's success and error
 * listeners, and each cancels the request afterwards. The request is not kept after execute()
 * returns.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.RefuseAddFriendCommand;
import com.syvevel.request.RefuseAddFriendRequest;
import com.log.Logger;

public class RefuseAddFriendInfo implements RefuseAddFriendCommand{
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String tag = "RefuseAddFriendInfoimpl";
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;



    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * Each argument is stored in the field of the same name and reaches RefuseAddFriendRequest in
     * this order.
     */
    public RefuseAddFriendInfo(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg
    ) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fifthArg = fifthArg;
        this.fourthArg = fourthArg;
        this.sixthArg = sixthArg;
    }

    @Override
    public void execute() {
        final RefuseAddFriendRequest request = new RefuseAddFriendRequest(firstArg,secondArg,thirdArg,fourthArg,fifthArg,sixthArg
        );
        // Both callbacks are set before the execute() call at the end, so the reply finds them
        // registered.
        request.setSuccessListener(new RefuseAddFriendRequest.RefuseAddFriendSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(tag,"onSuccess------------》model回调获取数据"+result);
                    if (successListener!=null){
                        successListener.onSuccess(result);
                    }
                    // If the listener throws, the catch logs the exception and performs this
                    // cancel instead, so the request is cancelled after either outcome.
                    request.cancel();
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                    if (request!=null){
                        request.cancel();
                    }
                }
            }
        });
        // The request's ResultCallback is treated as the failure path and is routed to
        // errorListener.onError with the text unchanged.
        request.setResultListener(new RefuseAddFriendRequest.RefuseAddFriendResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(tag,"onError------------》model回调获取数据"+result);
                    if (errorListener!=null){
                        errorListener.onError(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                    if (request!=null){
                        request.cancel();
                    }
                }
            }
        });
        request.execute();
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

}
