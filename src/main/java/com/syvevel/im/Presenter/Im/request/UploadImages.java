/*
 * Uploads a list of files as images through one MultiImageUploader per execute() call and relays
 * the outcome. execute() builds the uploader from the stored paths, user, phone and salt values,
 * attaches a success listener and a failure listener, and starts it. Each listener logs the
 * message, forwards it to the matching callback when one is set, and then calls cancelUpload().
 * This also happens when the callback throws, in which case the catch does the cancelling.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadImagesCommand;
import com.syvevel.request.MultiImageUploader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receptor for images upload command class
 * 上传图片功能的接收者
 */
public class UploadImages implements UploadImagesCommand {
    private ArrayList<String> filePaths;
    private String uploadUrl, userInfo, phoneInfo, extraInfo, md5Salt;
    private HashMap<String, String> params;

    /**
     * The path list is stored as passed and read when execute() creates the uploader. The other
     * values go to the uploader unchanged.
     */
    public UploadImages(ArrayList<String> filePaths, String userInfo, String phoneInfo, String md5Salt) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.filePaths = filePaths;
        this.md5Salt = md5Salt;
    }

    private String TAG = "UploadImagesimpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }


    @Override
    public void execute() {
        // The uploader is held by this local as well as its soft reference. There is no stop()
        // method, so a started upload runs until one of its listeners fires.
        final MultiImageUploader task = new MultiImageUploader(filePaths, userInfo, phoneInfo, md5Salt);
        // The local task keeps the uploader reachable, so get() returns it and the listeners are
        // always attached.
        SoftReference<MultiImageUploader> ref = new SoftReference<MultiImageUploader>(task);
        if (ref != null && ref.get() != null) {
            task.setSuccessListener(new MultiImageUploader.MultiUploadSuccessListener() {
                @Override
                public void onSuccess(String msg) {
                    // The caller's callback runs before cancelUpload(). An exception from it is
                    // logged, and cancelUpload() then runs in the catch.
                    try {
                        Logger.log(TAG, "onSuccess------------》model回调获取数据" + msg);
                        if (successCallback != null)
                            successCallback.onSuccess(msg);
                        task.cancelUpload();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            task.cancelUpload();
                        }
                    }
                }
            });

            // The uploader names its failure hook onImagesUploadFailed. Here it maps onto
            // ErrorCallback.onError with the same message.
            task.setErrorListener(new MultiImageUploader.MultiUploadErrorListener() {
                @Override
                public void onImagesUploadFailed(String msg) {
                    try {
                        Logger.log(TAG, "onError------------》model回调获取数据" + msg);
                        if (errorCallback != null)
                            errorCallback.onError(msg);
                        task.cancelUpload();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            task.cancelUpload();
                        }
                    }
                }
            });
            // The upload starts only once both listeners are in place.
            task.startUpload();
        }
    }

    /**
     * Implemented by callers. The callback fields are read when a listener fires, not when
     * execute() runs.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
