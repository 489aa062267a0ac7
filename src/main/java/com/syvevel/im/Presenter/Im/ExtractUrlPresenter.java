/*
 * Starts a URL-extraction request built from token, user, type and cmd, and hands the outcome to a
 * weakly held ShareCallback. onExtractUrlSuccess receives only the reply's "data" field, while
 * onExtractUrlError receives the whole raw reply. The request is one-shot: either callback, or
 * cancel, nulls the weak request reference, after which extractUrl and cancel do nothing. The
 * model field still holds the request object strongly after that.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ExtractUrl;
import com.syvevel.im.Presenter.Im.request.ExtractUrlImpl;
import com.syvevel.im.Presenter.Im.view.ShareCallback;

public class ExtractUrlPresenter {

    private WeakReference<ShareCallback> view;//绑定View

    private WeakReference<ExtractUrl> request;
    private ExtractUrl model;

    // ExtractUrlImpl holds its listeners only weakly: the presenter keeps them for the reply
    private ExtractUrlImpl.SuccessListener successListener;
    private ExtractUrlImpl.ErrorListener errorListener;

    private String tag = "ExtractUrlPresenter";

    public ExtractUrlPresenter(ShareCallback view, String token, String user, String type,
                                String cmd) {
        this.view = new WeakReference<ShareCallback>(view);
        model = new ExtractUrlImpl(token, user, type, cmd);
        request = new WeakReference<ExtractUrl>(model);
    }

    /**
     * 网络请求
     */
    public void extractUrl(){
        try {
            if (request != null && request.get() != null) {
                // This presenter sends with start() rather than execute(); cancel pairs it with
                // stop().
                request.get().start();
                ((ExtractUrlImpl) request.get()).setSuccessListener(successListener = new ExtractUrlImpl
                        .SuccessListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            if (view != null && view.get() != null) {
                                view.get().onExtractUrlSuccess(JsonHelper.getString2(result, "data"));
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }finally {
                            // Clearing the reference in finally runs even when the view call
                            // throws, so a later extractUrl call finds request null and does not
                            // send again.
                            if (request != null){
                                request = null;
                            }
                        }
                    }
                });

                ((ExtractUrlImpl) request.get()).setErrorListener(errorListener = new ExtractUrlImpl
                        .ErrorListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            Logger.log(tag, "onError------------》回调获取数据" + result);
                            if (view != null && view.get() != null) {
                                view.get().onExtractUrlError(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }finally {
                            if (request != null){
                                request = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Stops a request that has not yet replied and drops the reference. Once a callback or an
     * earlier cancel has nulled request, this does nothing. Exceptions from stop() are logged.
     */
    public void cancel(){
        try {
            if (request != null && request.get() != null){
                request.get().stop();
                request = null;
            }
        }catch (Exception e){
            Logger.log(tag, e.toString());
        }
    }

}
