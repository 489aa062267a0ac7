/*
 * Uploads images through an UploadImage request and reports the server's img_url list to a softly
 * held ForwardCallback. uploadOneImage executes the request and then attaches both callbacks to
 * the same object. A successful, parseable reply goes to onImageUploaded. A transport error, or a
 * reply that fails to parse, goes to onImageUploadFailed with the raw response.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadImageCommand;
import com.syvevel.im.Presenter.Im.request.UploadImage;
import com.syvevel.im.Presenter.Im.view.ForwardCallback;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadOneImagePresenter {
    private  String tag = "UploadOneImagePresenter";
    private SoftReference<ForwardCallback> viewRef;
    private SoftReference<UploadImageCommand> requestRef;
    private UploadImage request;

    /**
     * The callback is softly referenced. Once memory pressure clears it, the callback is skipped
     * silently. The request is also held strongly by a field.
     */
    public UploadOneImagePresenter (ForwardCallback callback, ArrayList<String> imageUrls, String custom_id, String uid, String phone){
        this.viewRef = new SoftReference<>(callback);
        request = new UploadImage(imageUrls, custom_id, uid, phone);
        requestRef = new SoftReference<>(request);
    }

    public void uploadOneImage(){
        try{
            // requestRef is never cleared after completion. Calling again calls execute() again on
            // the same request object.
            if(requestRef == null || requestRef.get() == null){
                return;
            }
            // The request field is used directly here. The soft reference only decides whether the
            // call proceeds, and the strong field keeps that check passing.
            request.execute();
            request.setSuccessCallback(new UploadImage.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try{
                        Logger.log(tag, "onSuccess------------》回调获取数据" + response);
                        // Expected reply is {"data":{"img_list":[{"img_url":...}]}}. On a parse
                        // failure the view receives the raw response as a failed upload.
                        String json = JsonHelper.getString2(response, "data");
                        JSONArray jsonResult = new JSONArray(JsonHelper.getString2(json, "img_list"));
                        ArrayList<String> imageUrls = new ArrayList<>();

                        // Every item is cast to JSONObject, so a plain string entry throws
                        // ClassCastException, which the catch turns into onImageUploadFailed. For
                        // [{"img_url":"a"}], the callback gets [a].
                        for(int i = 0; i < jsonResult.length(); i++){
                            JSONObject item = (JSONObject) jsonResult.get(i);
                            Logger.log("imageUrl", item.getString("img_url"));
                            imageUrls.add(item.getString("img_url"));
                        }

                        // An empty img_list reaches onImageUploaded as an empty list, not as a
                        // failure.
                        if(viewRef != null && viewRef.get() != null){
                            viewRef.get().onImageUploaded(imageUrls);
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        // If onImageUploaded itself throws, the same callback then also receives
                        // onImageUploadFailed for that response.
                        if(viewRef != null && viewRef.get() != null){
                            viewRef.get().onImageUploadFailed(response);
                        }
                    }
                }
            });

            request.setErrorCallback(new UploadImage.ErrorCallback() {
                @Override
                public void onError(String response) {
                    try{
                        Logger.log(tag, "onError------------》回调获取数据" + response);

                        if(viewRef != null && viewRef.get() != null){
                            viewRef.get().onImageUploadFailed(response);
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }

                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString());
        }
    }
}
