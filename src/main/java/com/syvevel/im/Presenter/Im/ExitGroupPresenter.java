/*
 * Leaves a group and reports to a strongly held ExitGroupView. exitGroup() executes the command,
 * then registers listeners whose onResult callbacks forward the raw result text to
 * onExitGroupSuccess or onExitGroupError. Exceptions are logged under tag and never reach the
 * caller.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.ExitGroupCommand;
import com.syvevel.im.Presenter.Im.request.ExitGroupImpl;
import com.syvevel.im.Presenter.Im.view.ExitGroupView;
import com.log.Logger;

/**
 * 退出群
 */
public class ExitGroupPresenter {

    private ExitGroupView view ;

    private ExitGroupCommand model ;

    private String tag = "ImExitGroupPresenter";

    public ExitGroupPresenter(ExitGroupView view,String token,String user_id,String group_id,String user_id2,String imei){
        this.view = view ;

        // user_id and user_id2 are passed through to ExitGroupImpl in the order given; this class
        // does not compare or check them.
        model = new ExitGroupImpl(token,user_id,group_id,user_id2,imei);
    }

    public void exitGroup(){
        try{
            model.execute();

            ((ExitGroupImpl)model).setSuccessListener(new ExitGroupImpl.SuccessListener() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        view.onExitGroupSuccess(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });

            ((ExitGroupImpl)model).setErrorListener(new ExitGroupImpl.ErrorListener() {
                @Override
                public void onResult(String result) {
                    try{
                        Logger.log(tag, "onError------------》回调获取数据" + result );
                        // Unlike the delete presenters, this forwards the error text whole rather
                        // than reducing it to its message field.
                        view.onExitGroupError(result);
                    }catch (Exception e){
                        Logger.log(tag, e.toString() );
                    }
                }
            });
        }catch (Exception e){
            Logger.log(tag, e.toString() );
        }
    }
}
