/*
 * Runs an ExtractUrlRequest built from uid, type, token and url, delivering its string reply to
 * weakly held success and error listeners. start creates the request, keeps it in activeRequest
 * with a WeakReference beside it, registers both callbacks and starts it. Either callback clears
 * both fields in its finally block once it has run. stop cancels the current request and clears
 * the same fields; it does nothing if no request is tracked.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ExtractUrl;
import com.syvevel.request.ExtractUrlRequest;
import java.lang.ref.WeakReference;

/**
 * Both listeners are held weakly, and the request is kept until it answers or is stopped. The
 * caller must keep its own references to the
 * listeners, or results are dropped with no error.
 */
public class ExtractUrlImpl implements ExtractUrl {
    private WeakReference<SuccessListener> successRef;
    private WeakReference<ErrorListener> errorRef;
    private String TAG = "ExtractUrlimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successRef = new WeakReference<>(successListener);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorRef = new WeakReference<ErrorListener>(errorListener);
    }

    public ExtractUrlImpl(String uid, String type, String token, String url) {
        this.uid = uid;
        this.type = type;
        this.token = token;
        this.url = url;
    }

    private String uid;
    private String type;
    private String token;
    private String url;

    private WeakReference<ExtractUrlRequest> request;
    /**
     * This strong field keeps the request reachable while only the WeakReference is used to reach
     * it.
     */
    private ExtractUrlRequest activeRequest;

    @Override
    public void start() {
        activeRequest = new ExtractUrlRequest(uid, type, token, url);
        request = new WeakReference<>(activeRequest);
        // Right after the assignment the reference still resolves, because activeRequest holds the
        // request.
        if (request == null || request.get() == null)
            return;

        request.get().setSuccessListener(new ExtractUrlRequest.ExtractUrlSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,  "onSuccess------------》model回调获取数据" + result);
                    // With no listener left, the result is only logged, and the finally block
                    // still clears the request.
                    if (successRef == null || successRef.get() == null)
                        return;

                    successRef.get().onResult(result);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    // This return does not skip the finally block, which runs on every path.
                    return;
                } finally {
                    // the request is done once it has answered
                    if (request != null) {
                        request = null;
                        activeRequest = null;
                    }
                }
            }
        });

        request.get().setErrorListener(new ExtractUrlRequest.ExtractUrlErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG,  "onError------------》model回调获取数据" + result);
                    if (errorRef == null || errorRef.get() == null)
                        return;

                    errorRef.get().onResult(result);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    return;
                } finally {
                    if (request != null) {
                        request = null;
                        activeRequest = null;
                    }
                }
            }
        });

        request.get().start();
    }

    @Override
    public void stop() {
        // With no tracked request, for example after a callback already answered or after an
        // earlier stop, this returns with no effect.
        if (request == null || request.get() == null)
            return;
        // The fields are cleared after cancel so that a later stop is a no-op.
        request.get().cancel();
        request = null;
        activeRequest = null;
    }

    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
