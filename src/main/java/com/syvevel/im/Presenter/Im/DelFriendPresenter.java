/*
 * Deletes the friend to_id for user_id and reports to a strongly held DelFriendView. delFriend()
 * executes the command and then registers listeners. Success passes the raw result text, while
 * error passes only the message field read from the error text. Failures at any step are logged
 * under tag and not rethrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.DelFriendCommand;
import com.syvevel.im.Presenter.Im.request.DelFriendInfoPresenter;
import com.syvevel.im.Presenter.Im.view.DelFriendView;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * 删除好友
 */
public class DelFriendPresenter {

    private DelFriendView view ;

    private DelFriendCommand model ;

    private String tag = "ImDelFriendPresenter";

    public DelFriendPresenter(DelFriendView view,String token,String user_id,String imei,String to_id,String imagp){
        this.view = view ;

        // The request type DelFriendInfoPresenter is imported directly, so delFriend() can cast
        // model to it to register listeners.
        model = new DelFriendInfoPresenter(token,user_id,imei,to_id,imagp);
    }

    public void delFriend(){
        try{
            model.execute();

            ((DelFriendInfoPresenter)model).setSuccessListener(new DelFriendInfoPresenter.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try{
                        Logger.log(tag,"onSuccess------------》回调获取数据" + result);
                        // The whole success result is forwarded, with no field extraction.
                        view.onSuccess(result);

                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });

            ((DelFriendInfoPresenter)model).setErrorListener(new DelFriendInfoPresenter.ErrorListener() {
                @Override
                public void onError(String result) {
                    try{
                        Logger.log(tag,"onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        // If extracting message throws, the exception is logged and
                        // onError is not called.
                        view.onError(JsonHelper.getString2(result, "message"));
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
