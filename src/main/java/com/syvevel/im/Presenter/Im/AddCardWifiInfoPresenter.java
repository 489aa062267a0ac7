/*
 * Builds an AddCardWifiInfo request from a user id, a title, comment text, a picture flag and five
 * picture values, runs it, and hands its success or error string to an AddCardWifiView. The view
 * is held weakly, so a view that has been collected is skipped. The request is held both weakly
 * and through the strong command field. start() is the only entry point, and every exception in it
 * or in either callback is logged under TAG and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.AddCardWifiInfoCommand;
import com.syvevel.im.Presenter.Im.view.AddCardWifiView;
import com.log.Logger;

public class AddCardWifiInfoPresenter {
    /**
     * Weak, so this presenter does not keep the view alive; each callback checks get() for null
     * before using it.
     */
    private WeakReference<AddCardWifiView> view;
    private WeakReference<AddCardWifiInfoCommand> model;
    /**
     * This strong reference keeps the request reachable for as long as the presenter lives;
     * without it the weak model reference could be cleared by garbage collection, and start()
     * would then do nothing.
     */
    private AddCardWifiInfoCommand command;
    private static final String TAG = "AddCardWifiInfoPrese";

    public AddCardWifiInfoPresenter(AddCardWifiView view, String user_id,String comment_title,String comment,String is_pic,String pic0,String pic1,String pic2,String pic3, String pic4){
            this.view = new WeakReference<AddCardWifiView>(view);
        command = new com.syvevel.im.Presenter.Im.request.AddCardWifiInfo(user_id,comment_title,comment,is_pic, pic0,pic1,pic2,pic3,pic4);
        model = new WeakReference<AddCardWifiInfoCommand>(command);
    }
    public void start(){
        try {
            // Both the reference and its referent are checked; if either is missing, start()
            // returns without running anything.
            if (model!=null&&model.get() != null) {
                model.get().execute();
                ((com.syvevel.im.Presenter.Im.request.AddCardWifiInfo) model.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.AddCardWifiInfo.SuccessListener() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            if (view!=null && view.get() != null) {
                                (view.get()).showAddCardWifiInfoSuccess(s);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }
                    }
                });
                ((com.syvevel.im.Presenter.Im.request.AddCardWifiInfo) model.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.AddCardWifiInfo.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        try {
                            // The log shows only what getString2 returns for the "message" key,
                            // but the view receives the whole raw error string.
                            Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(error, "message"));
                            if (view!=null && view.get() != null) {
                                (view.get()).showAddCardWifiInfoError(error);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }
                    }
                });
            }
        }
    catch (Exception e){
        Logger.log(TAG,e.toString());
    }
    }
}
