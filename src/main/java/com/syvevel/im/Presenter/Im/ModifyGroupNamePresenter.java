/*
 * Renames a group through a ModifyGroupName request and reports the outcome to a weakly held
 * ModifyGroupNameView via onModifySuccess or onModifyError. modifyGroupName() starts the request
 * and registers callbacks; whichever callback runs clears presenter, and cancel() stops the
 * request and clears it too. Once presenter is null, both modifyGroupName() and cancel() do
 * nothing, so no further request can be started from this instance.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ModifyGroupNameCommand;
import com.syvevel.im.Presenter.Im.request.ModifyGroupName;
import com.syvevel.im.Presenter.Im.view.ModifyGroupNameView;
import java.lang.ref.WeakReference;

public class ModifyGroupNamePresenter {

    private WeakReference<ModifyGroupNameCommand> presenter;
    /**
     * Holds the request strongly; setting presenter to null drops only the weak handle, and this
     * field still references the request.
     */
    private ModifyGroupNameCommand model;
    private WeakReference<ModifyGroupNameView> view;
    private String logTag = "ModifyGroupNamePresenter";

    public ModifyGroupNamePresenter(ModifyGroupNameView view, String id, String uid, String groupID, String mobile, String groupName, String token) {
        this.view = new WeakReference<ModifyGroupNameView>(view);
        this.model = new ModifyGroupName(id, uid, groupID, mobile, groupName, token);
        this.presenter = new WeakReference<ModifyGroupNameCommand>(this.model);
    }

    public void modifyGroupName() {

        // Read once into a local so the null check, the start and both casts all use the same
        // object.
        ModifyGroupNameCommand current = null!=presenter ? presenter.get() : null;
        if(null!=current){
            current.start();
            ((ModifyGroupName) current).setSuccessListener(new ModifyGroupName.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if(null!=view&&null!=view.get()) {
                            view.get().onModifySuccess(result);
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }finally {
                        // the request is released after its single callback
                        if(null!=presenter){
                            presenter=null;
                        }
                    }
                }
            });
            ((ModifyGroupName) current).setErrorListener(new ModifyGroupName.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(logTag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        if(null!=view&&null!=view.get()) {
                            view.get().onModifyError(result);
                        }
                    } catch (Exception e) {
                        Logger.log( logTag, e.toString());
                    }finally {
                        if(null!=presenter){
                            presenter=null;
                        }
                    }
                }
            });
        }

    }

    public void cancel() {
        // Stops only while the view is still reachable; if the view has been collected, stop() is
        // not called and presenter is kept.
        if(null!=view&&null!=view.get()&&null!=presenter&&null!=presenter.get()){
            presenter.get().stop();
            // Clearing here makes a later modifyGroupName() call do nothing.
            presenter = null;
        }
    }
}
