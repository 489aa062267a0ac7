/*
 * Fetches through an AlipayInfoRequest built from uid, type, token and url and passes the string
 * reply to the success or error listener set here. execute creates the request, registers
 * onSuccess and onError, then calls fetch, so the callbacks exist before the fetch begins. Each
 * callback relays the reply if its listener is non-null and then cancels the request. A throwing
 * listener is logged, and cancel runs from the catch.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.model.GetAlipayInfoCommand;
import com.syvevel.request.AlipayInfoRequest;

public class GetAlipayInfoImpl implements GetAlipayInfoCommand {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String TAG = "GetAlipayInfoimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The constructor only records the four values; execute reads them each time it runs.
     */
    public GetAlipayInfoImpl(String uid, String type, String token, String url) {
        this.uid = uid;
        this.type = type;
        this.token = token;
        this.url = url;
    }
    private String uid;
    private String type;
    private String token;
    private String url;

    @Override
    public void execute() {

        final AlipayInfoRequest alipayInfoRequest = new AlipayInfoRequest(uid,type,token,url);
        alipayInfoRequest.setSuccessListener(new AlipayInfoRequest.AlipayInfoSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,  "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onResult(result);
                    }
                    // Cancelling here ends the request after a success even when no listener was
                    // set.
                    alipayInfoRequest.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (alipayInfoRequest != null) {
                        alipayInfoRequest.cancel();
                    }
                }
            }
        });

        alipayInfoRequest.setErrorListener(new AlipayInfoRequest.AlipayInfoErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG,  "onError------------》model回调获取数据" + result);
                    // errorListener is looked up at failure time, so setting it after execute
                    // still works if done before the reply.
                    if (errorListener != null) {
                        errorListener.onResult(result);
                    }
                    alipayInfoRequest.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (alipayInfoRequest != null) {
                        alipayInfoRequest.cancel();
                    }
                }
            }
        });
        alipayInfoRequest.fetch();

    }



    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
