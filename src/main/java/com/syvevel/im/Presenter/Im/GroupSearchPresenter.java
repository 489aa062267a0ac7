/*
 * Runs a group search for a keyword and hands the outcome to a GroupSearchView. The constructor
 * builds a SearchGroupModelImpl from the login, session, device id, action key and keyword.
 * search() executes it and registers success and error listeners through a cast to that class. On
 * error, only the "message" value from the result reaches the view.
 */
package com.syvevel.im.Presenter.Im;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.action.SearchGroupCommand;
import com.syvevel.im.Presenter.Im.request.SearchGroupModelImpl;
import com.syvevel.im.Presenter.Im.view.GroupSearchView;

public class GroupSearchPresenter {
    /**
     * SearchGroupPresenter uses the same tag text, so log lines from both classes share it.
     */
    private String tag = "ImSearchGroupPresenter";
    private SearchGroupCommand model;
    private GroupSearchView view;

    public GroupSearchPresenter(GroupSearchView view, String loginName, String sessionId, String deviceId, String actionKey, String keyword) {
        this.view = view;
        // search casts this back to SearchGroupModelImpl to set the listeners, so it must stay
        // that type.
        model = new SearchGroupModelImpl(loginName,sessionId,deviceId,actionKey,keyword);
    }

    public void search() {
        try {
            model.execute();
            ((SearchGroupModelImpl) model).setSuccessListener(new SearchGroupModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        view.onSuccess(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((SearchGroupModelImpl) model).setErrorListener(new SearchGroupModelImpl.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        // Exceptions thrown by the view or by the JSON read are logged here and
                        // not rethrown.
                        view.onError(JsonHelper.getString2(result,"message"));
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
