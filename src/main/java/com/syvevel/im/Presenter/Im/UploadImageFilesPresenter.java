/*
 * Uploads local image files through an UploadFile request and reports the server's img_url values
 * to optional, weakly held upload and list views. uploadImageFiles starts the request and attaches
 * both callbacks. Each callback clears requestRef in its finally block once it has run, and cancel
 * stops the request and clears requestRef too. The model field keeps the request strongly
 * reachable even after requestRef is dropped.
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

public class UploadImageFilesPresenter {

    private String tag = "UploadImageFilesPresen";

    private WeakReference<UploadView> viewRef;
    private WeakReference<UploadFilesListView> listRef;
    private WeakReference<UploadFilesCommand> requestRef;
    /**
     * Typed as the command interface, so start() and stop() need no cast, while the callback
     * setters cast to UploadFile.
     */
    private UploadFilesCommand model;

    public UploadImageFilesPresenter(UploadView showView, UploadFilesListView listView, ArrayList<String> filePaths, String upload_type, String customid, String uid){
        if(showView != null){
            viewRef = new WeakReference<>(showView);
        }
        if(listView != null){
            listRef = new WeakReference<>(listView);
        }
        model = new UploadFile(filePaths, upload_type, customid, uid);
        requestRef = new WeakReference<>(model);
    }

    public void uploadImageFiles(){

        try{
            if(requestRef == null || requestRef.get() == null){
                return;
            }
            requestRef.get().start();
            ((UploadFile) this.requestRef.get()).setSuccessCallback(new UploadFile.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try{
                        Logger.log(tag, "onSuccess------------》回调获取数据" + response);
                        String json = JsonHelper.getString2(response, "data");
                        JSONArray jsonResult = new JSONArray(JsonHelper.getString2(json, "img_list"));
                        ArrayList<String> fileUrls = new ArrayList<>();
                        // For img_list [{"img_url":"a"}], fileUrls becomes [a], and the list view
                        // receives a.
                        for(int i = 0; i < jsonResult.length(); i++){
                            JSONObject item = (JSONObject) jsonResult.get(i);
                            Logger.log("img_url", item.getString("img_url"));
                            fileUrls.add(item.getString("img_url"));
                        }

                        if(viewRef != null && viewRef.get() != null){
                            viewRef.get().onSuccess(fileUrls);
                        }
                        if(listRef!= null && listRef.get() != null){
                            listRef.get().onFileUploaded(fileUrls.get(0));
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }
                    finally {
                        // Clearing the field after either outcome makes later uploadImageFiles or
                        // cancel calls return early. Once a callback has run, the request cannot
                        // be started or stopped again through this presenter.
                        if(requestRef != null){
                            requestRef = null;
                        }
                    }

                }
            });

            ((UploadFile) this.requestRef.get()).setErrorCallback(new UploadFile.ErrorCallback() {
                @Override
                public void onError(String response) {
                    try{
                        if(viewRef != null && viewRef.get() != null){
                            viewRef.get().onError(response);
                        }
                        if(listRef != null && listRef.get() != null){
                            listRef.get().onUploadFailed(response);
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }
                    finally {
                        if(requestRef != null){
                            requestRef = null;
                        }
                    }

                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString());
        }
    }

    /**
     * Returns without doing anything if the request has already finished or been cancelled,
     * because requestRef is null in that case.
     */
    public void cancel(){
        if(requestRef == null || requestRef.get() == null){
            return;
        }

        requestRef.get().stop();
        // Nulling the reference also blocks any later uploadImageFiles call. Callbacks that are
        // already attached still read viewRef and listRef if the request reports afterwards.
        requestRef = null;
    }
}
