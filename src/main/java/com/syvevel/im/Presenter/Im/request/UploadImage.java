/*
 * Uploads the stored image paths once through a MultipartImageUploader and relays the outcome.
 * execute() builds the uploader, attaches a success and an error listener, and starts it. Each
 * listener logs the message, passes it to the caller's matching callback if one is set, and then
 * calls cancelUpload(). The callbacks are read from the fields when a listener fires, so setting
 * them after execute() but before a result still takes effect.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadImageCommand;
import com.syvevel.request.MultipartImageUploader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Receptor for image upload command class
 * 上传图片功能的接收者
 */
public class UploadImage implements UploadImageCommand {
    private ArrayList<String> imagePaths;
    private String imageNames;
    private String userInfo, phoneInfo, md5Salt;

    /**
     * uploadParams is the list of image paths. It is stored as passed, not copied, and handed to a
     * new uploader on each execute().
     */
    public UploadImage(ArrayList<String> uploadParams, String userInfo, String phoneInfo, String md5Salt) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.imagePaths = uploadParams;
        this.md5Salt = md5Salt;
    }

    private String TAG = "UploadImageImpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Callers implement these to receive the uploader's message string for each outcome.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }

    @Override
    public void execute() {
        // The uploader lives in this local and its soft reference, and no field keeps it, so this
        // class cannot cancel it once the upload has started.
        final MultipartImageUploader task = new MultipartImageUploader(imagePaths, userInfo, phoneInfo, md5Salt);
        // Right after construction the local holds the uploader, so get() is non-null and the
        // block below runs.
        SoftReference<MultipartImageUploader> ref = new SoftReference<>(task);
        if (ref != null && ref.get() != null) {
            task.setSuccessListener(new MultipartImageUploader.MultipartUploadSuccessListener() {
                @Override
                public void onSuccess(String msg) {
                    // The callback runs first. If it throws, the catch logs the exception and
                    // calls cancelUpload() there, so the uploader is cancelled on either path.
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

            task.setErrorListener(new MultipartImageUploader.MultipartUploadErrorListener() {
                @Override
                public void onError(String msg) {
                    try {
                        // On error, a missing errorCallback means the message is only logged. The
                        // uploader is still cancelled afterwards.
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
            // startUpload() is the last step, after both listeners are attached.
            task.startUpload();
        }
    }
}
