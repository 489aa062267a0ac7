/*
 * Loads a page of friend requests. An AskAddFriend request built from a user id, page size, page
 * number and type is started. Its JSON reply is turned into GroupMember objects, and the list goes
 * to an AskAddFriendListView, while an error passes the raw string to the view. The view is held
 * weakly, and modelHolder keeps the request alive. model acts as a run-once flag: either callback
 * or stop() sets it to null, after which start() and stop() do nothing.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.json.JsonHelper;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.Presenter.Im.action.AskAddFriendListCommand;
import com.syvevel.im.Presenter.Im.view.AskAddFriendListView;
import com.log.Logger;

public class ImAskAddFriendListPresenter {
    private WeakReference<AskAddFriendListView> view;
    private WeakReference<AskAddFriendListCommand> model;
    /**
     * Strong reference that keeps the request reachable while only a weak reference sits in model.
     */
    private AskAddFriendListCommand modelHolder;
    private String TAG = "ImAskAddFriendListPre";

    public ImAskAddFriendListPresenter(AskAddFriendListView view, String user_id,String page_size,String page_no, String type) {
        this.view = new WeakReference<AskAddFriendListView>(view);
        this.modelHolder = new com.syvevel.im.Presenter.Im.request.AskAddFriend(user_id, page_size, page_no, type);
        this.model = new WeakReference<AskAddFriendListCommand>(modelHolder);
    }

    public void start() {
        try {
            if (model!=null&&model.get() != null) {
                model.get().start();
                ((com.syvevel.im.Presenter.Im.request.AskAddFriend) model.get()).setSuccessListener(new com.syvevel.im.Presenter.Im.request.AskAddFriend.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Reads data and then ask_list, each by passing a JSON string to
                            // JsonHelper.getString2, and parses the result as an array. If that
                            // text does not parse, the exception is caught below, and the view
                            // gets neither a list nor an error call.
                            JSONArray jsonArray = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "ask_list"));
                            ArrayList<GroupMember> list = new ArrayList<>();
                            JSONObject item;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The cast throws for any entry that is not an object, which ends
                                // the whole loop: the view then receives no list at all, not a
                                // partial one.
                                item = (JSONObject) jsonArray.get(i);
                                GroupMember groupMember = new GroupMember();
                                // Each field is looked up by turning the item back into a string
                                // first, so every entry is serialised seven times.
                                groupMember.setUserName(JsonHelper.getString2(item.toString(),"user_name"));
                                groupMember.setUserId(JsonHelper.getString2(item.toString(),"user_id"));
                                groupMember.setImage(JsonHelper.getString2(item.toString(),"image"));
                                groupMember.setStatus(JsonHelper.getString2(item.toString(),"status"));
                                groupMember.setNickName(JsonHelper.getString2(item.toString(),"nick_name"));
                                groupMember.setAskReason(JsonHelper.getString2(item.toString(),"ask_reason"));
                                groupMember.setAskType(JsonHelper.getString2(item.toString(),"ask_type"));
                                // entries whose status is "2" are left out of the list
                                if(!groupMember.getStatus().equals("2")) {
                                    // For example, entries with statuses "1", "2" and "0" yield a
                                    // two-item list that keeps the original order.
                                    list.add(groupMember);
                                }
                            }
                            if (view != null && view.get() != null) {
                                (view.get()).onAskAddFriendListSuccess(list);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        } finally {
                            // This is cleared in finally, so it happens even when parsing or the
                            // view call throws.
                            if (model != null)
                                model = null;
                        }
                    }
                });
                ((com.syvevel.im.Presenter.Im.request.AskAddFriend) model.get()).setErrorListener(new com.syvevel.im.Presenter.Im.request.AskAddFriend.ErrorListener() {
                    @Override
                    public void onFailure(String error) {
                        try {
                            if (view != null && view.get() != null) {
                                (view.get()).onAskAddFriendListError(error);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        } finally {
                            if (model != null)
                                model = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Stops the request only while it is still pending; clearing model afterwards also disables
     * any later start().
     */
    public void stop() {
        if (model != null && model.get() != null) {
            model.get().stop();
            model = null;
        }
    }
}
