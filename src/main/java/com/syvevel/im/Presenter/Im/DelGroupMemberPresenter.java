/*
 * Removes the given user ids from a group and reports to a weakly held DelGroupMemberView.
 * delGroupMember() starts the command and registers listeners. Each callback sets model to null
 * when it finishes, so a completed request behaves like a released one: a second delGroupMember()
 * returns at once, and release() no longer calls stop(). Success passes the raw result; failure
 * passes only the message field.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.DelGroupMemberCommand;
import com.syvevel.im.Presenter.Im.view.DelGroupMemberView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * 删除群成员
 */
public class DelGroupMemberPresenter {

    private WeakReference<DelGroupMemberView> view ;

    private WeakReference<DelGroupMemberCommand> model ;

    /**
     * Strong reference that keeps the command reachable. release() and the callbacks clear model
     * but leave this field set.
     */
    private DelGroupMemberCommand command ;

    /**
     * Static and final here, unlike the instance tag fields of most presenters in this package.
     */
    private static final String tag = "ImDelGroupMemberPre";

    public DelGroupMemberPresenter(DelGroupMemberView view, String token, String group_id, ArrayList<String> user_ids, String user_id, String imei, String imagp){
        this.view = new WeakReference<DelGroupMemberView>(view) ;

        command = new com.syvevel.im.Presenter.Im.request.DelGroupMemberPresenter(token,group_id,user_ids,user_id,imei,imagp);
        model = new WeakReference<DelGroupMemberCommand>(command);
    }


    public void delGroupMember(){
        try{
            // If the command has been released, return before attaching listeners, so neither
            // callback fires.
            if (null != model && null != model.get()) {
                model.get().start();
            }else {
                return;
            }
            ((com.syvevel.im.Presenter.Im.request.DelGroupMemberPresenter)model.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.DelGroupMemberPresenter.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try{
                        Logger.log(tag,"onSuccess------------》回调获取数据" + result);
                        if (null != view && null != view.get()) {
                            view.get().onDelGroupMemberSuccess(result);
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                        return;
                    }finally {
                        // The finally block runs on every path, including the early return when
                        // the view is gone and the return after a logged exception. So model is
                        // cleared once any success result arrives.
                        if (null != model) {
                            model = null;
                        }
                    }
                }
            });

            ((com.syvevel.im.Presenter.Im.request.DelGroupMemberPresenter)model.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.DelGroupMemberPresenter.ErrorListener() {
                @Override
                public void onError(String result) {
                    try{
                        Logger.log(tag,"onError------------》回调获取数据" + JsonHelper.getString2(result,"message"));
                        if (null != view && null != view.get()) {
                            // message is read twice from result, once for the log and once for the
                            // view. If the read throws, the view is not told, and model is still
                            // cleared by the finally block.
                            view.get().onDelGroupMemberFailure(JsonHelper.getString2(result,"message"));
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                        return;
                    }finally {
                        if (null != model) {
                            model = null;
                        }
                    }
                }
            });
        }catch (Exception e){
            Logger.log(tag,e.toString() );
        }
    }

    /**
     * Stops the command only if no callback has run yet and release() was not called before;
     * otherwise model is already null and nothing happens.
     */
    public void release(){
        if (null != model && null != model.get()) {
            model.get().stop();
            model = null;
        }else {
            return;
        }
    }
}
