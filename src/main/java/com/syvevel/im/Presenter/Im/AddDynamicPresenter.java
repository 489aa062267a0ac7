/*
 * Builds one AddDynamic request from the posting fields and runs it. The server's answer goes to
 * an AddDynamicView: a success string to onSuccess and an error string to onFailure. The request
 * is held strongly for the presenter's lifetime. addDynamic starts the request and then attaches
 * both callbacks. Any exception along that path is logged under tag and is not passed back to the
 * caller.
 */
package com.syvevel.im.Presenter.Im;

import java.util.ArrayList;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddDynamicCommand;
import com.syvevel.im.Presenter.Im.request.AddDynamic;
import com.syvevel.im.Presenter.Im.view.AddDynamicView;

public class AddDynamicPresenter {
    /**
     * Tag under which every exception and error message from this presenter is logged.
     */
    private String tag = "AddDynamicePresenter";
    private AddDynamicView view;
    private AddDynamicCommand model;
    public AddDynamicPresenter(AddDynamicView view,String duan, String string_time,String type,ArrayList<String> image, ArrayList<String> video, String destination, String content, String link,String phone, String token, String uid,String version) {
        this.view = view;
        // The field is typed as AddDynamicCommand, but addDynamic casts it back to AddDynamic to
        // set the callbacks, so model must stay an AddDynamic.
        model = new AddDynamic(duan,  string_time,type,image,  video,  destination,  content, link, phone, token, uid,version);
    }


    public void addDynamic(){
        try {
            model.execute();
            ((AddDynamic) model).setSuccessCallback(new AddDynamic.SuccessCallback() {
                @Override
                public void onSuccess(String e) {
                    try {
                        view.onSuccess(e);
                    }
                    catch (Exception ex)
                    {
                        Logger.log(tag,ex.toString());
                    }
                }
            });
            ((AddDynamic) model).setErrorCallback(new AddDynamic.ErrorCallback() {
                @Override
                public void onError(String e) {
                    try {
                        // If reading "message" from e throws, onFailure is skipped and only that
                        // exception is logged.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(e, "message"));
                        view.onFailure(e);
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
