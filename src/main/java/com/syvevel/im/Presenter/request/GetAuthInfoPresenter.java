/*
 * Runs an AuthInfoLoader fetch between start and stop, keeping the active loader in the request
 * field. start builds a loader from the four stored values, records it, attaches a success and a
 * failure listener, and calls fetch. Each callback logs the result and forwards the string to this
 * presenter's matching listener if set. It then cancels and clears its loader, but only while the
 * field still holds it. stop cancels and clears whatever loader is current.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.AuthInfoLoader;
import com.syvevel.im.Presenter.callback.GetAuthInfoCommand;
import com.log.Logger;

public class GetAuthInfoPresenter implements GetAuthInfoCommand {
    private String TAG="GetAuthInfopl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private GetAuthInfoSuccessListener successListener;
    private GetAuthInfoErrorListener errorListener;
    /**
     * Holds the loader from the latest start. It is null after stop, or after that loader's own
     * callback has finished.
     */
    private AuthInfoLoader request;


    public GetAuthInfoPresenter(String accountId,String token,String appKey,String secret){
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
    }

    public void setSuccessListener(GetAuthInfoSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(GetAuthInfoErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void start() {
        // Each onSuccess call replaces the field. The callbacks below act only on their own
        // loader, and only while the field still holds it.
        final AuthInfoLoader loader = new AuthInfoLoader(accountId,token,appKey,secret);
        // A loader from an earlier start is not cancelled here, only dropped from the field. After
        // that, neither stop nor its own callbacks cancel it, because they compare against the
        // field.
        request = loader;
        request.setSuccessListener(new AuthInfoLoader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                }catch (Exception e){
                    Logger.log(TAG,e.toString());

                }finally {
                    // This runs even if the listener threw. If the field still holds this loader,
                    // it is cancelled and the field cleared, so a later onFailure finds null and does nothing.
                    if (request == loader){
                        request.cancelFetch();
                        request = null;
                    }
                }
            }
        });
        request.setFailureListener(new AuthInfoLoader.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                }finally {
                    // For example, start makes L1 and a second start makes L2. L1's failure then
                    // arrives, sees request == L2, and leaves L2 running and stored.
                    if (request == loader){
                        request.cancelFetch();
                        request = null;
                    }
                }
            }
        });
        request.fetch();
    }

    @Override
    public void stop() {
        // This does nothing when no loader is running or stop was already called, because the
        // field is then null.
        if (request != null){
            request.cancelFetch();
            request = null;
        }
    }

    public interface  GetAuthInfoSuccessListener{
        public void onSuccess(String result);
    }
    public interface  GetAuthInfoErrorListener{
        public void onError(String result);
    }
}
