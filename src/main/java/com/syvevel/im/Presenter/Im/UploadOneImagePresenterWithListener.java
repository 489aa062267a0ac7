/*
 * Runs an UploadImage request and reports the outcome to a strongly held result listener set
 * through setListener. On success the listener gets the parsed img_url list, and on failure it
 * gets the raw response. uploadOneImage executes the request and then attaches the success and
 * error callbacks. Both callbacks read the listener field at the moment they fire.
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

public class UploadOneImagePresenterWithListener {
    private  String tag = "UploadOneImagePresenter";
    private SoftReference<ForwardCallback> viewRef;
    private SoftReference<UploadImageCommand> requestRef;
    private UploadImage request;
    /**
     * Held strongly, so it stays reachable as long as the presenter does, like the request.
     */
    private UploadOneImageResultListener listener;

    public UploadOneImagePresenterWithListener (ForwardCallback callback, ArrayList<String> imageUrls, String custom_id, String uid, String phone){
        this.viewRef = new SoftReference<>(callback);
        request = new UploadImage(imageUrls, custom_id, uid, phone);
        requestRef = new SoftReference<>(request);
    }

    /**
     * May be called before or after uploadOneImage. A null listener makes both callbacks do
     * nothing beyond logging.
     */
    public void setListener(UploadOneImageResultListener listener) {
        this.listener = listener;
    }

    public void uploadOneImage(){
        try{
            // As in UploadOneImagePresenter, the strong request field keeps this check passing.
            // Repeated calls execute the same request again and set its callbacks again.
            if(requestRef == null || requestRef.get() == null){
                return;
            }
            request.execute();
            request.setSuccessCallback(new UploadImage.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try{
                        Logger.log(tag, "onSuccess------------》回调获取数据" + response);
                        String json = JsonHelper.getString2(response, "data");
                        JSONArray jsonResult = new JSONArray(JsonHelper.getString2(json, "img_list"));
                        ArrayList<String> imageUrls = new ArrayList<>();

                        for(int i = 0; i < jsonResult.length(); i++){
                            JSONObject item = (JSONObject) jsonResult.get(i);
                            Logger.log("imageUrl", item.getString("img_url"));
                            imageUrls.add(item.getString("img_url"));
                        }

                        // Parse errors and any exception thrown by listener.onSuccess both end in
                        // listener.onError with the raw response, so one reply can reach both
                        // methods.
                        if(listener != null){
                            listener.onSuccess(imageUrls);
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString());
                        if(listener != null){
                            listener.onError(response);
                        }
                    }
                }
            });

            request.setErrorCallback(new UploadImage.ErrorCallback() {
                @Override
                public void onError(String response) {
                    try{
                        Logger.log(tag, "onError------------》回调获取数据" + response);

                        if(listener != null){
                            listener.onError(response);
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

    /**
     * onError's argument is the raw server response in both cases, never just a message field.
     * onSuccess may receive an empty list when img_list is empty.
     */
    public interface UploadOneImageResultListener{
        void onSuccess(ArrayList<String> imageUrls);
        void onError(String response);
    }
}
