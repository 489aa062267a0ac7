/*
 * Sends a create-group request and routes its result to a FriendListCallback. The constructor
 * builds the request, keeps it in command and wraps it in model. createGroup() starts it and
 * registers both listeners, and release() stops it and clears both fields. Because command holds a
 * strong reference, model.get() stays non-null until release(), so the weak wrapper in effect
 * serves as the released flag that createGroup() checks. Calling createGroup() after release()
 * does nothing.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.CreateGroupCommand;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.log.Logger;

/**
 * Creates a group from a list of user ids. The view is held only through a weak reference, so this
 * presenter does not keep it alive; the command is kept until release.
 */
public class CreateGroupPresenter {

    private WeakReference<FriendListCallback> view ;

    private WeakReference<CreateGroupCommand> model ;

    /**
     * This strong reference keeps the command reachable while model wraps it weakly; release()
     * clears it together with model.
     */
    private CreateGroupCommand command ;

    private String tag = "ImCreateGroupPresenter";

    public CreateGroupPresenter(FriendListCallback view,String token,ArrayList<String> user_ids,String group_name,String imei,String imagp){
        this.view = new WeakReference<>(view) ;

        command = new com.syvevel.im.Presenter.Im.request.CreateGroupPresenter(token,user_ids,group_name,imei,imagp);
        model = new WeakReference<CreateGroupCommand>(command);
    }

    public void createGroup(){
        try{
            // If the command has already been released, return before attaching listeners. No
            // request is sent and no callback fires.
            if (null != model && null != model.get()) {
                // Listeners are attached after start(). Each callback re-reads view because the
                // view may have been collected by the time a result arrives.
                model.get().start();
            }else {
                return;
            }
            ((com.syvevel.im.Presenter.Im.request.CreateGroupPresenter)model.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.CreateGroupPresenter.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                        Logger.log(tag,"onSuccess------------》回调获取数据" + result);
                        // When the view is gone, the result is dropped after being logged.
                        if (null != view && null != view.get()) {
                            view.get().onCreateGroupSuccess(result);
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Logger.log(tag,e.toString() );
                    }
                }
            });

            ((com.syvevel.im.Presenter.Im.request.CreateGroupPresenter)model.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.CreateGroupPresenter.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try{
                        Logger.log(tag,"onError------------》回调获取数据" + result);
                        if (null != view && null != view.get()) {
                            view.get().onCreateGroupError(result);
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

    /**
     * Stops the command at most once. After the first call model is null, so later calls take the
     * else branch and return. If release() runs before createGroup(), the request is never
     * started.
     */
    public void release(){
        if (null != model && null != model.get()) {
            model.get().stop();
            model = null;
            command = null;
        }else {
            return;
        }
    }
}
