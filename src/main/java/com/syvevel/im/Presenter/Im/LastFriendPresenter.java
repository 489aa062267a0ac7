/*
 * Requests the recent-contacts list through a GetLastFriendListPresenter command and hands the
 * resulting GroupMember list, or an error message, to a RecentListView. Both the view and the
 * command are held by strong references. The view therefore stays reachable until detachView
 * clears it, and results that arrive afterwards are dropped by the null checks in the callbacks.
 */
package com.syvevel.im.Presenter.Im;

import java.util.ArrayList;

import com.log.Logger;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.Presenter.Im.action.LastFriendListCommand;
import com.syvevel.im.Presenter.Im.request.GetLastFriendListPresenter;
import com.syvevel.im.Presenter.Im.view.RecentListView;

/**
 * 最近联系人逻辑控制器
 */
public class LastFriendPresenter {
    private static final String logTag = "ImGetLastFriendPresenter";
    /**
     * Created once in the constructor and never cleared, so every fetch executes the same command
     * again.
     */
    private LastFriendListCommand task;
    private RecentListView view;

    public LastFriendPresenter(RecentListView recentListView, String userId, String token, String tag, String message) {
        this.view = recentListView;
        this.task = new GetLastFriendListPresenter(userId, token, tag, message);
    }


    public void fetch() {
        try {
            // execute runs before the listeners are attached to the same object.
            task.execute();
            ((GetLastFriendListPresenter) task).setOnSuccessListener(new GetLastFriendListPresenter.SuccessCallback() {
                @Override
                public void onSuccess(ArrayList<GroupMember> friends) {
                    try {
                        if(view != null){
                            // The list arrives already parsed and is forwarded unchanged.
                            view.showLastFriends(friends);
                        }
                    } catch (Exception e) {
                        Logger.print(logTag, e.toString());
                    }
                }
            });
            ((GetLastFriendListPresenter) task).setOnErrorListener(new GetLastFriendListPresenter.ErrorCallback() {
                @Override
                public void onError(String message) {
                    try {
                        if(view != null){
                            view.showError(message);
                        }
                    } catch (Exception e) {
                        Logger.print(logTag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }


    /**
     * The callbacks read view at call time, so nulling it here silences later results without
     * stopping the command.
     */
    public void detachView(){
        try {
            if(view != null){
                view = null;
            }
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }
}
