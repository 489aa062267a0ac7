/*
 * Dissolves the group group_id on behalf of user_id and reports to a strongly held
 * DissolveGroupView. dissolveGroup() executes the command, then attaches listeners. Success
 * forwards the raw result, while error forwards only the message field. All exceptions are logged
 * under tag.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.DissolveGroupCommand;
import com.syvevel.im.Presenter.Im.request.DissolveGroupImpl;
import com.syvevel.im.Presenter.Im.view.DissolveGroupView;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * 解散群
 */
public class DissolveGroupPresenter {

    private DissolveGroupView view ;

    private DissolveGroupCommand model ;

    private String tag = "ImDissolveGroupPre";

    public DissolveGroupPresenter(DissolveGroupView view,String token,String group_id,String user_id,String imei,String imagp){
        this.view = view ;

        model = new DissolveGroupImpl(token,group_id,user_id,imei,imagp);
    }

    public void dissolveGroup(){
        try{
            model.execute();

            ((DissolveGroupImpl)model).setSuccessListener(new DissolveGroupImpl.SuccessListener() {
                @Override
                public void onResult(String result) {
                    try{
                        Logger.log(tag,"onSuccess------------》回调获取数据" + result);

                        view.onDissolveGroupSuccess(result);
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });

            ((DissolveGroupImpl)model).setErrorListener(new DissolveGroupImpl.ErrorListener() {
                @Override
                public void onResult(String result) {
                    try{
                        Logger.log(tag,"onError------------》回调获取数据" + JsonHelper.getString2(result,"message"));
                        // If reading message throws, onDissolveGroupError is not called and only
                        // the exception is logged.
                        view.onDissolveGroupError(JsonHelper.getString2(result,"message"));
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
