/*
 * Uploads a single file path, wrapped into a one-element list, through an UploadFile command and
 * reports to an UploadVideoView. upload starts the command and then attaches callbacks. Success
 * passes only the "path" field of the response to the view, and error passes only the "message"
 * field. The view and the command are held strongly, and exceptions are logged under tag.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadFilesCommand;
import com.syvevel.im.Presenter.Im.request.UploadFile;
import com.syvevel.im.Presenter.Im.view.UploadVideoView;

import java.util.ArrayList;

public class UploadVideoThumbnailPresenter {
    private String tag = "UploadVideoFileThumbnai";
    private UploadVideoView view;
    private UploadFilesCommand model;

    public UploadVideoThumbnailPresenter(UploadVideoView view,String path,String time,String duan,String uid,String token) {
        this.view = view;
        // UploadFile takes a list, so the one path is wrapped; for example "/a.jpg" becomes
        // ["/a.jpg"].
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        model = new UploadFile(paths, duan, uid, token);
    }

    public void upload(){
        try {
            model.start();
            ((UploadFile) model).setSuccessCallback(new UploadFile.SuccessCallback() {
                @Override
                public void onSuccess(String e) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + e);

                        // If "path" cannot be read, the catch below logs the exception and
                        // onSuccess is not called.
                        String path = JsonHelper.getString2(e, "path");
                        Logger.log(tag,"path="+path);
                        view.onSuccess(path);
                    }
                    catch (Exception ex)
                    {
                        Logger.log(tag,ex.toString());
                    }
                }
            });
            ((UploadFile) model).setErrorCallback(new UploadFile.ErrorCallback() {
                @Override
                public void onError(String e) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(e, "message"));
                        // The message is read twice: once for the log and once for the view.
                        view.onError(JsonHelper.getString2(e,"message"));
                    }
                    catch (Exception ex)
                    {
                        Logger.log(tag,ex.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag,e.toString());
        }
    }
}
