/*
 * Uploads a single image and reports the server's img_url values to a strongly held view. The
 * constructor wraps the one path in a list for UploadImage. uploadImageThumbnail executes the
 * request and then attaches two callbacks: one parses the reply, and the other forwards only the
 * reply's message field.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadImageCommand;
import com.syvevel.im.Presenter.Im.request.UploadImage;
import com.syvevel.im.Presenter.Im.view.UploadImageThumbnailView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadImageThumbnailPresenter {

    private String tag = "UploadImageThumbnai";

    /**
     * Held strongly, unlike the views in the other presenters, and called without a null check. A
     * null listener causes an exception that the callback's catch logs.
     */
    private UploadImageThumbnailView listener;
    private UploadImageCommand requestRef;

    public UploadImageThumbnailPresenter(UploadImageThumbnailView listener, String imagePath, String upload_type, String customid, String uid, String phone){

        this.listener = listener;
        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.add(imagePath);
        this.requestRef = new UploadImage(imagePaths, customid, uid, phone);
    }
    public void uploadImageThumbnail(){

        try{
            requestRef.execute();
            ((UploadImage)this.requestRef).setSuccessCallback(new UploadImage.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try{
                        Logger.log(tag, "onSuccess------------》回调获取数据" + response);
                        String json = JsonHelper.getString2(response, "data");
                        JSONArray jsonResult = new JSONArray(JsonHelper.getString2(json, "img_list"));
                        Logger.log(tag, "服务端返回图片url:" + jsonResult.toString());
                        ArrayList<String> imageUrls = new ArrayList<>();

                        for(int i = 0; i < jsonResult.length(); i++){
                            JSONObject item = (JSONObject) jsonResult.get(i);
                            Logger.log("img_url", JsonHelper.getString2(item.toString(), "img_url"));
                            // Each entry is read by serializing it and calling getString2, not
                            // JSONObject.getString. For [{"img_url":"u"}], the list becomes [u].
                            imageUrls.add(JsonHelper.getString2(item.toString(), "img_url"));
                        }

                        listener.onSuccess(imageUrls);
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                    }
                }
            });

            ((UploadImage)this.requestRef).setErrorCallback(new UploadImage.ErrorCallback() {
                @Override
                public void onError(String response) {
                    try{
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(response, "message"));

                        // The view receives only the message field, not the full response.
                        listener.onError(JsonHelper.getString2(response, "message"));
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
