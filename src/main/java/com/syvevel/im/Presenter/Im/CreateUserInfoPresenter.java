/*
 * Submits a user profile (password, nickname, sex, birthday, address) through a
 * CreateUserInfoCommand and reports to a CreateUserInfoView. createUserInfo() executes the
 * command, then attaches listeners that pass the raw result text to view.onSuccess or
 * view.onError. The view is held strongly, unlike the weakly held views of the group presenters.
 * Every exception is logged under tag instead of thrown.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.CreateUserInfoCommand;
import com.syvevel.im.Presenter.Im.view.CreateUserInfoView;
import com.json.JsonHelper;
import com.log.Logger;

public class CreateUserInfoPresenter {

    private CreateUserInfoView view ;

    private CreateUserInfoCommand model ;

    private String tag = "ImCreateUserInfoPr";

    public CreateUserInfoPresenter(CreateUserInfoView view,String token,String user_id,String password,String imei,String nick_name,String sex,String birthday,String address){

        this.view = view ;

        model = new com.syvevel.im.Presenter.Im.request.CreateUserInfoPresenter(token,user_id,password,imei,nick_name,sex,birthday,address);

    }

    public void createUserInfo(){
        try{
            model.execute();
            ((com.syvevel.im.Presenter.Im.request.CreateUserInfoPresenter)model).setSuccessListener(new com.syvevel.im.Presenter.Im.request.CreateUserInfoPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                        Logger.log(tag,"onSuccess------------》回调获取数据" + result);
                        view.onSuccess(result);
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });

            ((com.syvevel.im.Presenter.Im.request.CreateUserInfoPresenter)model).setErrorListener(new com.syvevel.im.Presenter.Im.request.CreateUserInfoPresenter.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try{
                        // Only the log line extracts message; the view still receives the whole
                        // error text. If extracting message throws, the exception is logged and
                        // view.onError is skipped.
                        Logger.log(tag,"onError------------》回调获取数据" + JsonHelper.getString2(result,"message"));
                        view.onError(result);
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
