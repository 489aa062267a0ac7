/*
 * Loads a group's profile through a GetGroupInfoPresenter command and turns its JSON reply into
 * the member list shown by a GroupInfoView2. fetch starts the command and registers listeners. On
 * success, the data object's host_id and member_list are read, each member becomes a GroupMember,
 * and extra icon entries are appended before the view receives the host id and the list. Both
 * callbacks clear task in finally, after which fetch and cancel do nothing; until then, model
 * keeps the command strongly reachable.
 */
package com.syvevel.im.Presenter.Im;

import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.Im.action.GetGroupInfoCommand;
import com.syvevel.im.Presenter.Im.request.GetGroupInfoPresenter;
import com.syvevel.im.Presenter.Im.view.GroupInfoView2;
import com.syvevel.im.bean.GroupMember;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群资料逻辑控制器
 */
public class GroupInfoPresenter {
    private String logTag = "ImGetGroupInfoPresenter";
    private WeakReference<GroupInfoView2> view;
    /**
     * Weak handle that the callbacks and cancel null out to end the request.
     */
    private WeakReference<GetGroupInfoCommand> task;
    private GetGroupInfoCommand model;


    public GroupInfoPresenter( GroupInfoView2 view, String userId, String token, String groupId, String message, String gtag) {
        this.view = new WeakReference<GroupInfoView2>(view);
        this.model = new GetGroupInfoPresenter( userId, token , groupId, message,  gtag);
        this.task = new WeakReference<GetGroupInfoCommand>(this.model);
    }



    public void fetch() {
        try {
            if (task != null && task.get() != null) {
                task.get().start();
                ((GetGroupInfoPresenter) task.get()).setOnSuccessListener(new GetGroupInfoPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.print(logTag, "onSuccess------------》回调获取数据" + result);
                            // host_id is read from the data object and compared with the current
                            // user further down.
                            String host_id = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "host_id");

                            // Text that is not a JSON array makes the JSONArray constructor throw.
                            // The view update is then skipped and only a log line is written.
                            JSONArray member_list_array = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "member_list"));
                            ArrayList<GroupMember> member_list = new ArrayList<GroupMember>();
                            for (int i = 0; i < member_list_array.length(); i++) {
                                // Every element must be a JSON object; any other element type
                                // fails this cast and aborts the whole list.
                                JSONObject item = (JSONObject) member_list_array.get(i);
                                GroupMember member = new GroupMember();
                                // Each field is read by re-serialising the item and passing that
                                // text to JsonHelper.
                                member.setUserName(JsonHelper.getString2(item.toString(), "user_name"));
                                member.setUserId(JsonHelper.getString2(item.toString(), "user_id"));
                                member.setImage(JsonHelper.getString2(item.toString(), "image"));
                                member.setSmallImage(JsonHelper.getString2(item.toString(), "small_image"));
                                member.setNickName(JsonHelper.getString2(item.toString(), "nick_name"));
                                // mark_name and group_nick_name are set only when non-empty;
                                // otherwise these setters are not called for that member.
                                if(!TextUtils.isEmpty(JsonHelper.getString2(item.toString(), "mark_name"))){
                                    member.setMarkName(JsonHelper.getString2(item.toString(), "mark_name"));
                                }
                                if(!TextUtils.isEmpty(JsonHelper.getString2(item.toString(), "group_nick_name"))){
                                    member.setGroupNickName(JsonHelper.getString2(item.toString(), "group_nick_name"));
                                }
                                member_list.add(member);
                            }

                            // After the real members comes an entry with the add-head asset image
                            // and a single-space nickname, so the view receives at least one item
                            // even for an empty group.
                            GroupMember add = new GroupMember();
                            add.setImage("assets://group_buinfo_add_head.png");
                            add.setNickName(" ");
                            member_list.add(add);

                            // A second entry with the delete-head image is added only when the
                            // logged-in user's identifier equals host_id. For example, three
                            // members produce five entries for the host and four for anyone else.
                            if(YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(host_id)){
                                GroupMember dele = new GroupMember();
                                dele.setImage("assets://group_buinfo_delehead.png");
                                dele.setNickName(" ");
                                member_list.add(dele);
                            }

                            if (view != null && view.get() != null) {
                                // The host id goes along with the list, so the view can tell the
                                // host apart from the other members.
                                view.get().showMembers(host_id, member_list);
                            }
                        } catch (Exception e) {
                            Logger.print(logTag, e.toString());
                        } finally {
                            // Runs whether or not parsing succeeded, so a malformed reply still
                            // ends the request.
                            if (task != null) {
                                task = null;
                            }
                        }
                    }
                });
                ((GetGroupInfoPresenter) task.get()).setOnErrorListener(new GetGroupInfoPresenter.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        try {
                            Logger.print(logTag, "onError------------》回调获取数据" + error);
                            if (view != null && view.get() != null) {
                                // The error string is forwarded unparsed.
                                view.get().onError(error);
                            }
                        } catch (Exception e) {
                            Logger.print(logTag, e.toString());
                        } finally {
                            if (task != null) {
                                task = null;
                            }
                        }
                    }

                });
            }
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }

    public void cancel() {
        // Stops the command only while it is pending; once a callback has cleared task, cancel
        // does nothing.
        if (task != null && task.get() != null) {
            task.get().stop();
            task = null;
        }
    }

}
