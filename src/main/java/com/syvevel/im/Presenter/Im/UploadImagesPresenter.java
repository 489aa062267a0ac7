/*
 * Uploads a list of image paths through one UploadImages command and reports to an
 * UploadImagesView. The view is held weakly, and only when a non-null view is passed in.
 * modelHolder keeps the command reachable, and upload reads it through the weak model. upload
 * starts the command and then attaches callbacks. On success, the response's data.img_list array
 * is parsed and logged, then onImagesUploaded gets the whole response. On error,
 * onUploadImagesFailed gets the raw error string. Exceptions are logged under tag.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadImagesCommand;
import com.syvevel.im.Presenter.Im.request.UploadImages;
import com.syvevel.im.Presenter.Im.view.UploadImagesView;

public class UploadImagesPresenter {
    private String tag = "UploadImagesPresenter";

    private WeakReference<UploadImagesView> view;
    /**
     * Read by upload(); the request itself is kept strongly in modelHolder.
     */
    private WeakReference<UploadImagesCommand> model;
    private UploadImagesCommand modelHolder;
    public UploadImagesPresenter(UploadImagesView view,ArrayList<String> imgList,String duan,String uid,String token) {
        // With a null view the view field stays null, and both callbacks then skip the view call
        // instead of throwing.
        if(view!=null){
            this.view = new WeakReference<>(view);
        }
        modelHolder = new UploadImages(imgList,duan,uid,token);
        model = new WeakReference<>(modelHolder);
    }
    public void upload(){
        try {
            if(model!=null&&model.get()!=null){
                model.get().execute();
                ((UploadImages) model.get()).setSuccessCallback(new UploadImages.SuccessCallback() {
                    @Override
                    public void onSuccess(String e) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + e);
                            // The view receives the whole response string, and the parsed image
                            // list is only logged. If "data" or "img_list" does not parse, the
                            // catch below runs and onImagesUploaded is skipped.
                            String string = JsonHelper.getString2(e, "data");
                            // Example: for {"data":{"img_list":[...]}} the first call yields the
                            // data object as a string and the second yields its img_list array,
                            // which JSONArray then parses.
                            JSONArray img_list = new JSONArray(JsonHelper.getString2(string,"img_list"));
                            Logger.log(tag,"img_list="+img_list.toString());
                            if(view!=null&&view.get()!=null){
                                view.get().onImagesUploaded(e);
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger.log(tag,ex.toString());
                        }
                    }
                });
                ((UploadImages) model.get()).setErrorCallback(new UploadImages.ErrorCallback() {
                    @Override
                    public void onError(String e) {
                        // The error string is not parsed here, so an error body that is not valid
                        // JSON still reaches the view.
                        try {
                            if(view!=null&&view.get()!=null){
                                view.get().onUploadImagesFailed(e);
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger.log(tag,ex.toString());
                        }
                    }
                });
            }
            
        } catch (Exception e) {
            Logger.log(tag,e.toString());
        }
    }
}
