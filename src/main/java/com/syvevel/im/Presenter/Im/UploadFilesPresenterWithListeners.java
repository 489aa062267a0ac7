/*
 * Uploads local files through an UploadFile request and reports the outcome to a result listener
 * that the caller sets. uploadFiles starts the request and then attaches the success and error
 * callbacks, and cancel stops the same request. The success callback turns the reply's file_url
 * entries into a list for resultListener.onSuccess. Any parse failure or transport error becomes
 * resultListener.onError with the raw response.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadFilesCommand;
import com.syvevel.im.Presenter.Im.request.UploadFile;
import com.syvevel.im.Presenter.Im.view.UploadFilesListView;
import com.syvevel.im.Presenter.Im.view.UploadView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadFilesPresenterWithListeners {
    private String tag = "UploadFilesPresente4";
    private WeakReference<UploadView> viewRef;
    private WeakReference<UploadFilesListView> listRef;
    private WeakReference<UploadFilesCommand> requestRef;
    // Keeps the request reachable for as long as this presenter is.
    private UploadFile request;
    /**
     * Listeners are held strongly, unlike the views. They stay reachable as long as
     * this presenter does.
     */
    private UploadFilesPresenterWithListeners.UploadFilesResultListener resultListener;
    private UploadFilesPresenterWithListeners.UploadFilesErrorListener errorListener;

    public UploadFilesPresenterWithListeners(UploadView showView, UploadFilesListView listView, ArrayList<String> filePaths, String upload_type, String customid, String uid) {
        if (showView != null) {
            this.viewRef = new WeakReference(showView);
        }

        if (listView != null) {
            this.listRef = new WeakReference(listView);
        }

        this.request = new UploadFile(filePaths, upload_type, customid, uid);
        this.requestRef = new WeakReference(this.request);
    }

    /**
     * The listener can be set before or after uploadFiles, because the callbacks read this field
     * when they fire. A null listener makes both callbacks silent apart from logging.
     */
    public void setResultListener(UploadFilesPresenterWithListeners.UploadFilesResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setErrorListener(UploadFilesPresenterWithListeners.UploadFilesErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void uploadFiles() {
        try {
            if (this.requestRef != null && this.requestRef.get() != null) {
                ((UploadFilesCommand) this.requestRef.get()).start();
                ((UploadFile) this.requestRef.get()).setSuccessCallback(new UploadFile.SuccessCallback() {
                    public void onSuccess(String response) {
                        try {
                            Logger.log(UploadFilesPresenterWithListeners.this.tag, "onSuccess------------》回调获取数据" + response);
                            String json = JsonHelper.getString2(response, "data");
                            JSONArray jsonResult = new JSONArray(JsonHelper.getString2(json, "file_list"));
                            ArrayList<String> fileUrls = new ArrayList();

                            // An empty file_list is not treated as a failure here: onSuccess
                            // receives an empty list.
                            for (int i = 0; i < jsonResult.length(); ++i) {
                                JSONObject item = (JSONObject) jsonResult.get(i);
                                Logger.log("file_url", item.getString("file_url"));
                                fileUrls.add(item.getString("file_url"));
                            }

                            // If resultListener.onSuccess throws, the catch below then calls
                            // onError on the same listener with the raw response. One reply can
                            // therefore reach both methods.
                            if (UploadFilesPresenterWithListeners.this.resultListener != null) {
                                UploadFilesPresenterWithListeners.this.resultListener.onSuccess(fileUrls);
                            }
                        } catch (Exception e) {
                            Logger.log(UploadFilesPresenterWithListeners.this.tag, e.toString());
                            if (UploadFilesPresenterWithListeners.this.resultListener != null) {
                                UploadFilesPresenterWithListeners.this.resultListener.onError(response);
                            }
                        }

                    }
                });
                ((UploadFile) this.requestRef.get()).setErrorCallback(new UploadFile.ErrorCallback() {
                    public void onError(String response) {
                        try {
                            if (UploadFilesPresenterWithListeners.this.resultListener != null) {
                                UploadFilesPresenterWithListeners.this.resultListener.onError(response);
                            }
                        } catch (Exception e) {
                            Logger.log(UploadFilesPresenterWithListeners.this.tag, e.toString());
                        }

                    }
                });
            }
        } catch (Exception e) {
            Logger.log(this.tag, e.toString());
        }

    }

    /**
     * stop() is sent to the same request object that uploadFiles started. requestRef is left
     * unchanged, so a later uploadFiles call calls start() on that object again.
     */
    public void cancel() {
        if (this.requestRef != null && this.requestRef.get() != null) {
            ((UploadFilesCommand) this.requestRef.get()).stop();
        }

    }

    public interface UploadFilesErrorListener {
        void onError(String message);

        void onWarning(String message);
    }

    /**
     * onError receives either a transport error string or the raw success response that failed to
     * parse, so its argument is not always an error payload.
     */
    public interface UploadFilesResultListener {
        void onSuccess(ArrayList<String> fileUrls);

        void onError(String message);
    }
}
