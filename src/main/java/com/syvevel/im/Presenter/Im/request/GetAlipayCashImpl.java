/*
 * Submits an AlipayCashRequest built from nine string arguments, including password, account and
 * toName, and relays its string reply to the success or error listener. execute creates a new
 * request on each call, attaches onSuccess and onError, then calls submit. Both callbacks relay
 * first, then cancel the request. If the listener throws, the exception is logged and the request
 * is cancelled in the catch.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.model.GetAlipayCashCommand;
import com.syvevel.request.AlipayCashRequest;

public class GetAlipayCashImpl implements GetAlipayCashCommand {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String TAG = "GetAlipayCashimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * Arguments are stored in the order given and passed to AlipayCashRequest in that same order,
     * so swapping two strings at a call site is not detected.
     */
    public GetAlipayCashImpl(String type,String uid,String password,String savePassword,String account,String toName,String toNick,String token,String url) {
        this.type=type;
        this.uid=uid;
        this.password=password;
        this.savePassword=savePassword;
        this.account=account;
        this.toName=toName;
        this.toNick=toNick;
        this.token=token;
        this.url=url;
    }
    private String type;
    private String uid;
    private String password;
    private String savePassword;
    private String account;
    private String toName;
    private String toNick;
    private String token;
    private String url;

    @Override
    public void execute() {

        // Each call makes its own request, so two execute calls submit twice.
        final AlipayCashRequest alipayCashRequest = new AlipayCashRequest(type,uid,password,savePassword,account,toName,toNick,token,url);
        alipayCashRequest.setSuccessListener(new AlipayCashRequest.AlipayCashSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,  "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        // Listener fields are read at reply time; a null listener means the reply
                        // reaches only the log.
                        successListener.onResult(result);
                    }
                    alipayCashRequest.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (alipayCashRequest != null) {
                        alipayCashRequest.cancel();
                    }
                }
            }
        });

        alipayCashRequest.setErrorListener(new AlipayCashRequest.AlipayCashErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG,  "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onResult(result);
                    }
                    alipayCashRequest.cancel();
                } catch (Exception e) {
                    // The exception is not rethrown, so a failure in the caller's listener never
                    // surfaces beyond the log.
                    Logger.log(TAG, e.toString());
                    if (alipayCashRequest != null) {
                        alipayCashRequest.cancel();
                    }
                }
            }
        });
        alipayCashRequest.submit();
    }


    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
