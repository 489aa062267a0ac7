/*
 * Requests the recent-contacts list like LastFriendPresenter but delivers the results to a
 * caller-supplied ResultListener rather than to the view. The constructor keeps the command in
 * model and a weak reference to it in task. fetch executes the command and attaches listeners that
 * forward to listener when one is set. The callbacks send results only to listener, and detachView
 * releases the weakly held view reference.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.log.Logger;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.Presenter.Im.action.LastFriendListCommand;
import com.syvevel.im.Presenter.Im.request.GetLastFriendListPresenter;
import com.syvevel.im.Presenter.Im.view.RecentListView;

/**
 * 最近联系人逻辑控制器
 */
public class ManyLastFriendPresenter {
    private static final String logTag = "ImGetLastFriendPresenter4Many";
    private WeakReference<LastFriendListCommand> task;
    private LastFriendListCommand model;
    private WeakReference<RecentListView> view;
    /**
     * Public and read when a callback fires, so it can be set or replaced before or after fetch;
     * while it is null, both success and error are dropped.
     */
    public ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    //构造器
    public ManyLastFriendPresenter(RecentListView recentListView, String userId, String token, String tag, String message) {
        this.view = new WeakReference<RecentListView>(recentListView);
        this.model = new GetLastFriendListPresenter(userId, token, tag, message);
        this.task = new WeakReference<LastFriendListCommand>(this.model);
    }

    //执行请求
    public void fetch() {
        try {
            if (task != null && task.get() != null) {
                // task is never cleared, so repeated fetch calls execute again.
                task.get().execute();
                ((GetLastFriendListPresenter) task.get()).setOnSuccessListener(new GetLastFriendListPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(ArrayList<GroupMember> friends) {
                        try {
                            // Logs the list through its toString before forwarding it.
                            Logger.print(logTag, "onSuccess----1--------》回调获取数据" + friends);
                            if (listener != null) {
                                listener.onSuccess(friends);
                            }
                        } catch (Exception e) {
                            Logger.print(logTag, e.toString());
                        }
                    }
                });
                ((GetLastFriendListPresenter) task.get()).setOnErrorListener(new GetLastFriendListPresenter.ErrorCallback() {
                    @Override
                    public void onError(String message) {
                        try {
                            if (listener != null) {
                                // The message is forwarded unparsed.
                                listener.onError(message);
                            }
                        } catch (Exception e) {
                            Logger.print(logTag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }

    /**
     * Leaves listener untouched, so results still reach it after the view has been detached.
     */
    public void detachView() {
        try {
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }

    //接口回调
    public interface ResultListener {

        /**
         * Receives the parsed list exactly as the command delivered it.
         */
        void onSuccess(ArrayList<GroupMember> friends);

        /**
         * Receives the command's error message text.
         */
        void onError(String message);
    }
}
