/*
 * Builds a group's member list from JSON cached in the app's preference store under spKey, off the
 * main thread, and hands it to optional callbacks. load() always starts a new SmallGroupInfoTask
 * with no network check. loadInBackground parses the cached "return.data" object into a map
 * holding the host id, member count, group nickname and a GroupMember list. handleResult routes
 * that map to the success callback or, when it is null, sends "error" to the failure callback.
 * Nothing here retries.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.json.JsonHelper;
import com.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmallGroupInfoLoader {
    private String tag = "GetSmallGroupInfosAsync";

    private SuccessCallback successListener;
    private FailureCallback failureListener;

    private String spKey;
    private SmallGroupInfoTask task;

    public SmallGroupInfoLoader(String spKey) {
        this.spKey = spKey;

    }


    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureCallback failureListener) {
        this.failureListener = failureListener;
    }

    public void load() {
        task = new SmallGroupInfoTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            // Nulling the reference makes a later cancel() do nothing; a cancelled AsyncTask skips
            // onPostExecute, so neither callback fires.
            task = null;
        }
    }


    public interface SuccessCallback {
        void onSuccess(String hostId, String num, String group_nick_name, ArrayList<GroupMember> infos);
    }

    public interface FailureCallback {
        void onFailure(String resutl);
    }

    class SmallGroupInfoTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Map<String, Object> objectMap) {
            handleResult(objectMap);
        }

        protected Map<String, Object> loadInBackground(Void... params) {

            Map<String, Object> maps = null;
            try {

                // An empty or missing cache entry leaves maps null, which handleResult reports to
                // the failure listener as "error".
                if (TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getSmallGroupInfo(spKey))) {

                } else {
                    String json = YjbApplication.getInstance().getSpUtil().getSmallGroupInfo(spKey);
                    String rs = JsonHelper.getString2(json, "return");
                    Logger.log(tag, "rs=" + rs);

                    // Each field re-reads the "data" object from rs; "num" is taken as text from
                    // the JSON, not counted from member_list.
                    String hostId = JsonHelper.getString2(JsonHelper.getString2(rs, "data"), "host_id");
                    String group_nick_name = JsonHelper.getString2(JsonHelper.getString2(rs, "data"), "group_nick_name");
                    String num = JsonHelper.getString2(JsonHelper.getString2(rs, "data"), "num");
                    String memberList = JsonHelper.getString2(JsonHelper.getString2(rs, "data"), "member_list");

                    // A missing or malformed member_list makes this constructor throw a
                    // JSONException; the catch logs it and the whole result becomes null rather
                    // than a partial list.
                    JSONArray jsonArray = new JSONArray(memberList);
                    ArrayList<GroupMember> infos = new ArrayList<GroupMember>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be a JSON object; any other element type fails this
                        // cast and, through the catch, fails the whole load.
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        String user_name = JsonHelper.getString2(jo.toString(), "user_name");
                        String user_id = JsonHelper.getString2(jo.toString(), "user_id");
                        String image = JsonHelper.getString2(jo.toString(), "image");
                        String nick_name = JsonHelper.getString2(jo.toString(), "nick_name");


                        GroupMember member = new GroupMember();
                        member.setUserName(user_name);
                        member.setUserId(user_id);
                        member.setImage(image);
                        member.setNickName(nick_name);
                        // mark_name and group_nick_name are optional for each member; an empty
                        // value leaves the member's field unset instead of storing an empty
                        // string.
                        if (!TextUtils.isEmpty(JsonHelper.getString2(jo.toString(), "mark_name"))) {

                            String markName = JsonHelper.getString2(jo.toString(), "mark_name");
                            member.setMarkName(markName);
                        }

                        if (!TextUtils.isEmpty(JsonHelper.getString2(jo.toString(), "group_nick_name"))) {

                            String group_nick_name1 = JsonHelper.getString2(jo.toString(), "group_nick_name");
                            member.setGroupNickName(group_nick_name1);
                        }

                        infos.add(member);
                    }
                    // Appends a placeholder member with the add-member image from assets and a
                    // blank nickname, so the list ends with an add entry.
                    GroupMember m = new GroupMember();
                    m.setImage("assets://group_buinfo_add_head.png");
                    m.setNickName(" ");

                    infos.add(m);
                    String userId = YjbApplication.getInstance().getSpUtil().getUserId();
                    // Only the group host also gets the delete-member placeholder: for a host,
                    // three members give five entries; for anyone else, four.
                    if (userId.equals(hostId)) {
                        GroupMember mm = new GroupMember();
                        mm.setImage("assets://group_buinfo_delehead.png");
                        mm.setNickName(" ");
                        infos.add(mm);
                    }
                    // The map is created only after parsing has finished, so a null map always
                    // means an empty cache or a failure.
                    maps = new HashMap<String, Object>();

                    maps.put("host_id", hostId);
                    maps.put("num", num);
                    maps.put("group_nick_name", group_nick_name);
                    maps.put("infos", infos);
                }

            } catch (Exception e) {
                Logger.log(tag, e.toString());
            }


            return maps;
        }

        protected void handleResult(Map<String, Object> objectMap) {
            super.onPostExecute(objectMap);
            if (objectMap != null) {
                Logger.log(tag, " host_id=" + objectMap.get("host_id"));
                Logger.log(tag, " num=" + objectMap.get("num"));
                Logger.log(tag, " group_nick_name=" + objectMap.get("group_nick_name"));
                Logger.log(tag, " infos=" + objectMap.get("infos"));
                if (successListener != null) {
                    // The SoftReference is read immediately while the field still holds the
                    // listener strongly, so get() returns that same listener.
                    SuccessCallback softloadSucc = new SoftReference<SuccessCallback>(successListener).get();
                    softloadSucc.onSuccess((String) objectMap.get("host_id"), (String) objectMap.get("num"), (String) objectMap.get("group_nick_name"), (ArrayList<GroupMember>) objectMap.get("infos"));

                }
            } else {
                if (failureListener != null) {
                    FailureCallback softloadFail = new SoftReference<FailureCallback>(failureListener).get();
                    softloadFail.onFailure("error");
                }
            }

        }
    }
}
