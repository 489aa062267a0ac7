/*
 * Loads a group's details and turns the reply into a host id and a list of GroupMember objects for
 * a weakly held view. The weak request reference acts as a one-shot flag: the success callback,
 * the error callback and cancel each null it, after which getGroupInfo and cancel do nothing. A
 * reply that cannot be parsed is logged and never reaches the view.
 */
package com.syvevel.im.Presenter.Im;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.GetGroupInfoCommand;
import com.syvevel.im.Presenter.Im.view.GroupInfoView2;
import com.syvevel.im.bean.GroupMember;

/**
 * 描述：群聊信息Presenter
 *
 * 功能：请求网络获取数据给View
 */
public class GetGroupInfoPresenter {

    /**
     * 群聊信息View的弱引用
     */
    private WeakReference<GroupInfoView2> view;

    /**
     * 获取群聊信息请求
     */
    private WeakReference<GetGroupInfoCommand> request;

    /**
     * 获取群聊信息请求的强引用，保证请求在发出前不被回收
     */
    private GetGroupInfoCommand requestHolder;

    private String tag = "DelGetGroupInfoPresenter";

    public GetGroupInfoPresenter(GroupInfoView2 view, String token, String user, String type,
                         String groupId, String cmd) {
        this.view = new WeakReference<GroupInfoView2>(view);
        requestHolder = new com.syvevel.im.Presenter.Im.request.GetGroupInfoPresenter(token, user, type, groupId, cmd);
        request = new WeakReference<GetGroupInfoCommand>(requestHolder);
    }

    /**
     * 获取群列表信息
     */
    public void getGroupInfo() {
        try {
            if (request != null && request.get() != null) {
                request.get().start();
                ((com.syvevel.im.Presenter.Im.request.GetGroupInfoPresenter) request.get()).setOnSuccessListener(new com.syvevel.im.Presenter.Im.request.GetGroupInfoPresenter.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            //列表数据
                            String hostId = JsonHelper.getString2(JsonHelper.getString2(result, "data"),
                                    "host_id");
                            // The "data" object is pulled out twice, once for host_id and once for
                            // member_list. If member_list is not JSON array text, the JSONArray
                            // constructor throws, the catch logs it, and showMembers is not
                            // called.
                            JSONArray array = new JSONArray(JsonHelper.getString2
                                    (JsonHelper.getString2(result, "data"), "member_list"));
                            ArrayList<GroupMember> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // The cast requires every element to be a JSON object. A single
                                // element of another kind aborts the whole list, and the view gets
                                // nothing.
                                JSONObject object = (JSONObject) array.get(i);
                                GroupMember groupMember = new GroupMember();
                                // Each field is read by turning the member back into a JSON string
                                // and passing it to getString2 with the key.
                                groupMember.setUserName(JsonHelper.getString2(object.toString(), "user_name"));
                                groupMember.setUserId(JsonHelper.getString2(object.toString(), "user_id"));
                                groupMember.setImage(JsonHelper.getString2(object.toString(), "image"));
                                groupMember.setSmallImage(JsonHelper.getString2(object.toString(), "small_image"));
                                groupMember.setNickName(JsonHelper.getString2(object.toString(), "nick_name"));
                                // mark_name and group_nick_name are copied only when non-empty.
                                // For example, a member whose mark_name is "" keeps GroupMember's
                                // own default for that field instead of an empty string.
                                if (!TextUtils.isEmpty(JsonHelper.getString2(object.toString(), "mark_name"))) {
                                    groupMember.setMarkName(JsonHelper.getString2(object.toString(), "mark_name"));
                                }
                                if (!TextUtils.isEmpty(JsonHelper.getString2(object.toString(), "group_nick_name"))) {
                                    groupMember.setGroupNickName(JsonHelper.getString2(object.toString(), "group_nick_name"));
                                }
                                list.add(groupMember);
                            }
                            if (view != null && view.get() != null) {
                                // showMembers gets the host id and the members in reply order. An
                                // empty member_list yields an empty list, which is still
                                // delivered.
                                view.get().showMembers(hostId, list);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }finally {
                            // This runs after parsing errors too, so a failed parse still ends the
                            // request.
                            if (request != null){
                                request = null;
                            }
                        }
                    }
                });

                ((com.syvevel.im.Presenter.Im.request.GetGroupInfoPresenter) request.get()).setOnErrorListener(new com.syvevel.im.Presenter.Im.request.GetGroupInfoPresenter.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            Logger.log(tag, "onError------------》回调获取数据" + result);
                            if (view != null && view.get() != null) {
                                // The error reply is handed over raw and unparsed, after being
                                // logged in full.
                                view.get().onError(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }finally {
                            if (request != null){
                                request = null;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * 描述：断开网络请求
     */
    public void cancel(){
        // This cancel has no try/catch, unlike the one in ExtractUrlPresenter, so an exception
        // from stop() reaches the caller.
        if (request != null && request.get() != null){
            request.get().stop();
            request = null;
        }
    }
}
