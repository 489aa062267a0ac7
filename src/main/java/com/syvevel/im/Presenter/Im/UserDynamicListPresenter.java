/*
 * Builds the request from a user id, search content, page size, dynamic type, target id and page
 * number, executes it, and forwards the reply strings unchanged to the view's onSuccess or
 * onError. The request field keeps the request strongly reachable, so the weak model reference is
 * not cleared while this presenter is alive. There is no stop() and model is never cleared, so
 * repeated start() calls execute the same request again. Exceptions in start() or in either
 * callback are logged under TAG and swallowed.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.HotDynamicListCommand;
import com.syvevel.im.Presenter.Im.view.SearchContentPresenter;
import com.log.Logger;

/**
 * Runs a HotDynamicListPresenter request, used here as the HotDynamicListCommand model, and reports
 * to a SearchContentPresenter view. The view is held only through a weak reference.
 */
public class UserDynamicListPresenter {
    private WeakReference<SearchContentPresenter> view;
    private WeakReference<HotDynamicListCommand> model;
    /**
     * Strong hold on the request; the weak model field alone would not keep it from being
     * collected.
     */
    private HotDynamicListCommand request;
    private final static String TAG = "GetUserDynamicListPresenter";
    public UserDynamicListPresenter(SearchContentPresenter view,String user_id,String content,String page_size,String dynamic_type,String targetid,String page_no) {
        this.view = new WeakReference<SearchContentPresenter>(view);
        request = new com.syvevel.im.Presenter.Im.request.HotDynamicListPresenter(user_id,content, page_size, dynamic_type, targetid,page_no);
        model = new WeakReference<HotDynamicListCommand>(request);
    }

    public void start(){
        try {
            // If model or its referent is null, nothing runs and the view is never called.
            if (model!=null&&model.get() != null) {
                model.get().execute();
                ((com.syvevel.im.Presenter.Im.request.HotDynamicListPresenter) model.get()).setSuccessCallback(new com.syvevel.im.Presenter.Im.request.HotDynamicListPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            if (view!=null && view.get() != null) {
                                (view.get()).onSuccess(s);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }
                    }
                });
                ((com.syvevel.im.Presenter.Im.request.HotDynamicListPresenter) model.get()).setErrorCallback(new com.syvevel.im.Presenter.Im.request.HotDynamicListPresenter.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            // The log shows the "message" value, but the view receives the raw
                            // error string.
                            Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(error, "message"));
                            if (view!=null && view.get() != null) {
                                (view.get()).onError(error);
                            }

                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }
    }
}
