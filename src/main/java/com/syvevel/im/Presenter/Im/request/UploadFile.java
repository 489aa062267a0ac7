/*
 * Runs a file upload that can be stopped. start() creates an UploadFilesTask for the stored paths,
 * user, phone and salt values, keeps it in the soft taskRef field, attaches listeners, and sends
 * it. stop() cancels whatever task taskRef still points to. In finally, the listeners forward the
 * message and then cancel their task and clear taskRef, but only if taskRef still names that same
 * task, so a task from an earlier start() never clears a newer one's field.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadFilesCommand;
import com.syvevel.request.UploadFilesTask;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receptor for uploading file command
 * 文件上传功能的接收者
 */
public class UploadFile implements UploadFilesCommand {
    private ArrayList<String> filePaths;
    private String uploadUrl, userInfo, phoneInfo, extraInfo, md5Salt;
    private HashMap<String, String> params;

    // get reference of UploadFilesTask class to send request
    private SoftReference<UploadFilesTask> taskRef;

    /**
     * No upload starts here. The path list is kept as passed and read when start() builds the
     * task.
     */
    public UploadFile(ArrayList<String> filePaths, String userInfo, String phoneInfo, String md5Salt) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.extraInfo = extraInfo;
        this.filePaths = filePaths;
        this.md5Salt = md5Salt;
    }

    private String TAG = "UploadFileImpl";

    @Override
    public void start() {
        final UploadFilesTask task = new UploadFilesTask(filePaths, userInfo, phoneInfo, md5Salt);
        // This replaces any earlier taskRef without cancelling that task. If start() runs twice,
        // the first upload keeps running and still reports to the callbacks, but its listeners no
        // longer cancel it, because taskRef now names the newer task.
        taskRef = new SoftReference<UploadFilesTask>(task);
        // The task is held strongly by this local as well as softly by taskRef, so it stays
        // reachable for the check below and for the callbacks.
        if (taskRef != null && taskRef.get() != null) {
            task.setSuccessListener(new UploadFilesTask.SuccessListener() {
                @Override
                public void onSuccess(String msg) {
                    try {
                        Logger.log(TAG, "onSuccess------------》model回调获取数据" + msg);
                        // A throwing callback is only logged. Because the cleanup is in finally,
                        // it runs whether or not the callback throws.
                        if (successCallback != null)
                            successCallback.onSuccess(msg);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        // Success and failure end the same way: if it is still the latest task,
                        // it is cancelled and the reference dropped, so a later stop() does nothing.
                        if (taskRef != null && taskRef.get() == task) {
                            task.cancelRequest();
                            taskRef = null;
                        }
                    }

                }
            });

            task.setFailureListener(new UploadFilesTask.FailureListener() {
                @Override
                public void onFailure(String msg) {
                    try {
                        Logger.log(TAG, "onError------------》model回调获取数据" + msg);
                        // With no error callback set, the failure message is only logged before
                        // the same cleanup runs.
                        if (errorCallback != null) {
                            errorCallback.onError(msg);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (taskRef != null && taskRef.get() == task) {
                            task.cancelRequest();
                            taskRef = null;
                        }
                    }

                }
            });
            // sendRequest() comes after both listeners are attached and after taskRef is set, so
            // stop() can reach the task once it is sent.
            task.sendRequest();
        }
    }

    @Override
    public void stop() {
        // This does nothing when no upload was started, when a listener has already cleared
        // taskRef, or when the soft reference has been cleared. Otherwise it cancels the current
        // task and forgets it, so a second stop() does nothing.
        if (taskRef != null && taskRef.get() != null) {
            taskRef.get().cancelRequest();
            taskRef = null;
        }
    }

    /**
     * The listeners read these when they fire, so setting them after start() still works for a
     * result that has not arrived yet.
     */
    private ErrorCallback errorCallback;
    private SuccessCallback successCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }

}
