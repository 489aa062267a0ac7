/*
 * Fetches once per execute through a BankListLoader built from the stored account id, token and
 * app key. The success and failure listeners log the string, pass it to this presenter's matching
 * listener if one is set, and then cancel the loader with cancelFetch. The loader is a local of
 * execute, so repeated calls run separate fetches and none of them can be cancelled from outside.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.BankListLoader;
import com.syvevel.im.Presenter.callback.GetBankListCommand;
import com.log.Logger;

/**
 * Each execute call fetches once through a BankListLoader and hands the result string to the
 * listeners set here.
 */
public class GetBankListPresenter implements GetBankListCommand {
    private String TAG="GetBankListpl";
    private String accountId;
    private String token;
    private String appKey;
    private GetBankListSuccessListener successListener;
    private GetBankListErrorListener errorListener;
    /**
     * Only three values are kept; no secret is stored or passed to the loader.
     */
    public GetBankListPresenter(String accountId,String token,String appKey){
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
    }

    public void setSuccessListener(GetBankListSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(GetBankListErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // There is one loader per execute, held final so both callbacks cancel this same loader.
        final BankListLoader request = new BankListLoader(accountId,token,appKey);
        request.setSuccessListener(new BankListLoader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    // The field is read when the result arrives, so a listener set after execute
                    // is still called and a missing one is skipped.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This is not reached if the listener throws; the catch below then cancels the
                    // loader.
                    request.cancelFetch();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelFetch();
                    }
                }
            }
        });
        request.setFailureListener(new BankListLoader.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                    request.cancelFetch();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelFetch();
                    }
                }
            }
        });
        // The fetch is called last, so both listeners are registered before it begins.
        request.fetch();
    }

    public interface  GetBankListSuccessListener{
        public void onSuccess(String result);
    }

    public interface  GetBankListErrorListener{
        public void onError(String result);
    }
}
