/*
 * Deletes messages exchanged with to_id and reports the outcome to a ChatPresenterView. delMsg()
 * executes the command and then attaches listeners that pass the raw success or error text to the
 * view while the view is still reachable. Exceptions in delMsg() and in both callbacks are logged
 * under tag and not thrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.DelMsgCommand;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import java.lang.ref.WeakReference;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * 删除消息
 */
public class DelMsgPresenter {

    /**
     * The view is a weak reference; the command is also held strongly so it lives as long as this
     * presenter. Unlike the group presenters, this one uses
     * execute() and has no release().
     */
    private WeakReference<ChatPresenterView> view ;

    /**
     * Weak wrapper around command. Since nothing here clears either field, the null checks in
     * delMsg() always pass.
     */
    private WeakReference<DelMsgCommand> model ;

    private DelMsgCommand command ;

    private static final String tag = "ImDelMsgPresenter";

    public DelMsgPresenter(ChatPresenterView view,String token,String user_id,String imei,String to_id){

        this.view = new WeakReference<ChatPresenterView>(view) ;

        // The concrete class is DelMsgModelPresenter; delMsg() casts model.get() back to it to
        // register listeners.
        command = new com.syvevel.im.Presenter.Im.request.DelMsgModelPresenter(token,user_id,imei,to_id);
        model = new WeakReference<DelMsgCommand>(command);

    }

    public void delMsg(){
        try{
            // The command field keeps the command alive, so the request is always sent.
            if (null != model && null != model.get()) {
                model.get().execute();
            }else {
                return;
            }
            ((com.syvevel.im.Presenter.Im.request.DelMsgModelPresenter)model.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.DelMsgModelPresenter.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try{
                        Logger.log(tag,"onSuccess------------》回调获取数据" + result);
                        // The view may be collected before a result arrives; in that case the
                        // result is dropped.
                        if (null != view && null != view.get()) {
                            view.get().onSuccess(result);
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });


            ((com.syvevel.im.Presenter.Im.request.DelMsgModelPresenter)model.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.DelMsgModelPresenter.ErrorListener() {
                @Override
                public void onError(String result) {
                    try{
                        // Only the log reads message; view.onError receives the full result text.
                        // If the message read throws, onError is skipped.
                        Logger.log(tag,"onError------------》回调获取数据" + JsonHelper.getString2(result,"message"));
                        if (null != view && null != view.get()) {
                            view.get().onError(result);
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString() );
        }
    }
}
