/*
 * Loads the member list of a small group and turns it into GroupMember objects for a
 * GroupInfoView. loadSmallGroupMemberList starts the request and attaches two handlers. On
 * success, the handler reads the host id, member count and group name from the data object and
 * builds one entry per member. It then appends a placeholder entry, adds a second placeholder only
 * when the current user is the host, and calls onGroupMembersLoaded. On error, the raw response
 * goes to onGroupMembersError. Each handler clears the task reference when done, and release stops
 * a pending request.
 */
package com.syvevel.im.Presenter.Im;

import android.text.TextUtils;

import com.syvevel.im.YjbApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syvevel.im.Presenter.Im.action.GetSmallGroupMemberList;
import com.syvevel.im.Presenter.Im.request.SmallGroupMemberPresenter;
import com.syvevel.im.Presenter.Im.view.GroupInfoView;
import com.syvevel.im.bean.GroupMember;

import com.json.JsonHelper;
import com.log.Logger;

public class SmallGroupMemberListPresenter {

    private String tag = "GetSmallGroupMemberListP";
    /**
     * Weak alias of model. Either handler or release sets it to null, after which loading and
     * releasing do nothing.
     */
    private WeakReference<GetSmallGroupMemberList> task;
    /**
     * Strong reference that keeps the request reachable while task points at it.
     */
    private GetSmallGroupMemberList model;
    private WeakReference<GroupInfoView> view;


    /**
     * 构造函数
     */
    public SmallGroupMemberListPresenter(GroupInfoView view, String access_token, String text, String user_id, String capital_type, String group_id) {
        this.view = new WeakReference<>(view);
        model = new SmallGroupMemberPresenter(access_token, text, user_id, capital_type, group_id);
        task = new WeakReference<GetSmallGroupMemberList>(model);
    }

    /**
     * 获取小群群成员
     */
    public void loadSmallGroupMemberList() {
        try {
            if (task != null && task.get() != null) {
                // start pairs with the stop call in release.
                task.get().start();
                ((SmallGroupMemberPresenter) task.get()).setSuccessCallback(new SmallGroupMemberPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String onSuccess) {
                        try {
                            Logger.d(tag, "onSuccess------------》回调获取数据" + onSuccess);
                            // The parameter is reused: first it holds the full response, then its
                            // data object, then the member_list string.
                            onSuccess = JsonHelper.getString(onSuccess, "data");
                            String hostId = JsonHelper.getString(onSuccess, "host_id");
                            String groupNum = JsonHelper.getString(onSuccess, "num");
                            Logger.d(tag, new StringBuilder().append("num=").append(groupNum).toString());
                            String groupName = JsonHelper.getString(onSuccess, "group_nick_name");
                            Logger.d(tag, new StringBuilder().append("group_nick_name=").append(groupName).toString());
                            onSuccess = JsonHelper.getString(onSuccess, "member_list");
                            // member_list must be a JSON array string. Otherwise this throws, the
                            // catch only logs it, and the view is told nothing, not even an error.
                            JSONArray jsonArray = new JSONArray(onSuccess);
                            JSONObject record;
                            ArrayList<GroupMember> list = new ArrayList<GroupMember>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The cast throws if an element is not a JSON object. That is
                                // caught and logged like any other parse failure.
                                record = (JSONObject) jsonArray.get(i);
                                GroupMember groupMember = new GroupMember();
                                groupMember.setUserName(JsonHelper.getString(record.toString(), "user_name"));
                                groupMember.setUserId(JsonHelper.getString(record.toString(), "user_id"));
                                groupMember.setImage(JsonHelper.getString(record.toString(), "image"));
                                groupMember.setSmallImage(JsonHelper.getString(record.toString(), "small_image"));
                                groupMember.setNickName(JsonHelper.getString(record.toString(), "nick_name"));
                                // mark_name and group_nick_name are set only when non-empty, so
                                // GroupMember keeps whatever values it starts with. The other
                                // fields are set even when empty.
                                if (!TextUtils.isEmpty(JsonHelper.getString(record.toString(), "mark_name"))) {
                                    groupMember.setMarkName(JsonHelper.getString(record.toString(), "mark_name"));
                                }
                                if (!TextUtils.isEmpty(JsonHelper.getString(record.toString(), "group_nick_name"))) {
                                    groupMember.setGroupNickName(JsonHelper.getString(record.toString(), "group_nick_name"));
                                }
                                list.add(groupMember);
                            }
                            // A trailing placeholder with an asset image and a single-space nick
                            // name is always appended, so the list is never empty. For example, a
                            // group with 3 members yields 4 entries, or 5 when the viewer is the
                            // host.
                            GroupMember record1 = new GroupMember();
                            record1.setImage("assets://group_buinfo_add_head.png");
                            record1.setNickName(" ");
                            list.add(record1);
                            // Compares the stored user identifier with host_id. If
                            // getUserIdentifier returned null, this call would throw, the catch
                            // would log it, and the view would not be called.
                            if (YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(hostId)) {
                                GroupMember record2 = new GroupMember();
                                record2.setImage("assets://group_buinfo_delehead.png");
                                record2.setNickName(" ");
                                list.add(record2);
                            }
                            if (view != null && view.get() != null) {
                                // groupNum is passed as read from the num field, not derived from
                                // the list size, so it does not count the placeholders.
                                view.get().onGroupMembersLoaded(hostId, groupNum, groupName, list);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        } finally {
                            // Runs even after a parse failure, so a finished request always leaves
                            // task null.
                            if (task != null){
                                task = null;
                            }
                        }
                    }
                });
                ((SmallGroupMemberPresenter) task.get()).setErrorCallback(new SmallGroupMemberPresenter.ErrorCallback() {
                    @Override
                    public void onError(String onError) {
                        try {
                            // Logs the whole error response, not only its message field.
                            Logger.d(tag, "onError------------》回调获取数据" + onError);
                            if (view != null && view.get() != null) {
                                view.get().onGroupMembersError(onError);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, e.toString());
                        } finally {
                            if (task != null){
                                task = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(tag, e.toString());
        }
    }

    /**
     * Stops only a request that no handler has finished yet. After a handler runs, task is null
     * and this does nothing.
     */
    public void release(){
        if (task != null && task.get() != null) {
            task.get().stop();
            task = null;
        }
    }
}
