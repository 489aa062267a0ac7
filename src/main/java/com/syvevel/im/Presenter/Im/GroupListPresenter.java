/*
 * Fetches the user's group list through a GetGroupListPresenter command and delivers parsed
 * GroupInfo objects to a ChatView. fetch calls execute and then registers listeners. The success
 * listener reads the goup_list array inside data, and the error listener extracts the message
 * field. Neither callback clears task and the class has no cancel, so each fetch call runs the
 * command again while model keeps it reachable.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.Presenter.Im.action.GroupListCommand;
import com.syvevel.im.Presenter.Im.request.GetGroupListPresenter;
import com.syvevel.im.Presenter.Im.view.ChatView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群列表逻辑控制器
 */
public class GroupListPresenter {
    private String logTag = "ImGetGroupListPresenter";
    /**
     * Never cleared here. Because model holds the command strongly, get() stays non-null for as
     * long as the presenter lives.
     */
    private WeakReference<GroupListCommand> task;
    private GroupListCommand model;
    /**
     * Weak so the presenter does not keep the chat view alive; results for a collected view are
     * dropped.
     */
    private WeakReference<ChatView> view;

    public GroupListPresenter(ChatView chatView, String userId, String token, String message, String gtag) {
        this.view = new WeakReference<ChatView>(chatView);
        this.model = new GetGroupListPresenter(userId, token , message,  gtag);
        this.task = new WeakReference<GroupListCommand>(this.model);
    }

    public void fetch() {
        try {
            if (task != null && task.get() != null) {
                task.get().execute();
                ((GetGroupListPresenter) task.get()).setOnSuccessListener(new GetGroupListPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The key is read as goup_list. Text that is not a JSON array throws,
                            // and nothing reaches the view.
                            JSONArray group_list = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "goup_list"));
                            ArrayList<GroupInfo> grouplist = new ArrayList<GroupInfo>();
                            for (int i = 0; i < group_list.length(); i++) {
                                // A non-object element fails this cast and abandons the whole
                                // list.
                                JSONObject item = (JSONObject) group_list.get(i);
                                GroupInfo info = new GroupInfo();
                                // Only id, title and image are copied, and each item is fully
                                // built before the id filter below decides whether to keep it.
                                info.setId(JsonHelper.getString2(item.toString(), "id"));
                                info.setTitle(JsonHelper.getString2(item.toString(), "title"));
                                info.setImage(JsonHelper.getString2(item.toString(), "image"));
                                // 过滤 id 为 "6" 的群
                                if(!info.getId().equals("6")){
                                    grouplist.add(info);
                                }
                            }
                            if (view != null && view.get() != null) {
                                // Called even when the filtered list is empty.
                                view.get().showGroupList(grouplist);
                            }
                        } catch (Exception e) {
                            Logger.print(logTag, e.toString());
                        }

                    }
                });
                ((GetGroupListPresenter) task.get()).setOnErrorListener(new GetGroupListPresenter.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            if (view != null && view.get() != null) {
                                // error is treated as JSON text, and only its message field is
                                // shown.
                                view.get().showError(JsonHelper.getString2(error, "message"));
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

}
