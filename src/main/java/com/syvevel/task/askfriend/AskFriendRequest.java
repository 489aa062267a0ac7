package com.syvevel.task.askfriend;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivers the stored list of incoming friend requests for one user as GroupMember beans. Only the
 * friend listener is ever called; errorListener is stored but never invoked here.
 */
public class AskFriendRequest {

    private static final String TAG = "GetAskFriendInfosAsync";
    private final String userId;
    private AskFriendTask task;
    private FriendListCallback listener;
    private FailureCallback errorListener;
    private String label;

    public void setFriendListener(FriendListCallback listener) {
        this.listener = listener;
    }

    public void setErrorListener(FailureCallback listener) {
        this.errorListener = listener;
    }

    public AskFriendRequest(String userId) {
        this.userId = userId;
    }

    /**
     * An AsyncTask instance can execute only once, so each call builds a new task. Calling start
     * twice without cancel leaves the first task running, and its result is still delivered.
     */
    public void start() {
        task = new AskFriendTask();
        task.execute();
    }

    /**
     * A task cancelled with cancel(true) never reaches onPostExecute, so the listener is not
     * notified after this. Clearing the field lets start begin a fresh task.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class AskFriendTask extends AsyncTask<Void, Void, ArrayList<GroupMember>> {

        @Override
        protected ArrayList<GroupMember> doInBackground(Void... params) {
            return fetchAskFriends(params);
        }

        @Override
        protected void onPostExecute(ArrayList<GroupMember> friends) {
            notifyListener(friends);
        }

        /**
         * Reads the JSON already stored for userId through SpUtil; no network call is made.
         * Returns null if the "return" part is empty, its code is not the string "200", or any
         * parsing step throws. Returns an empty list if ask_list has no entries or every entry is
         * filtered out.
         */
        protected ArrayList<GroupMember> fetchAskFriends(Void... params) {
            ArrayList<GroupMember> beanEntity = null;
            JSONArray jsony;
            String jsonString = YjbApplication.getInstance().getSpUtil().getAskFriendInfo(userId);
            String msg = JsonHelper.getString2(jsonString, "return");
            Logger.log(TAG, msg);
            try {
                if (!TextUtils.isEmpty(msg)) {
                    if (JsonHelper.getString2(msg, "code").equals("200")) {
                        String dataJson = JsonHelper.getString2(msg, "data");
                        String askJson = JsonHelper.getString2(dataJson, "ask_list");
                        jsony = new JSONArray(askJson);
                        beanEntity = new ArrayList<>();
                        for (int i = 0; i < jsony.length(); i++) {
                            // A non-object element throws ClassCastException. The catch below then
                            // discards the whole result as null, not just that entry.
                            JSONObject jsonobj = (JSONObject) jsony.get(i);
                            GroupMember bean = new GroupMember();
                            bean.setUserName(JsonHelper.getString2(jsonobj.toString(), "user_name"));
                            bean.setUserId(JsonHelper.getString2(jsonobj.toString(), "user_id"));
                            bean.setImage(JsonHelper.getString2(jsonobj.toString(), "image"));
                            bean.setStatus(JsonHelper.getString2(jsonobj.toString(), "status"));
                            bean.setNickName(JsonHelper.getString2(jsonobj.toString(), "nick_name"));
                            bean.setAskReason(JsonHelper.getString2(jsonobj.toString(), "ask_reason"));
                            bean.setAskType(JsonHelper.getString2(jsonobj.toString(), "ask_type"));
                            // entries with state "2" are left out
                            if (!bean.getFriendStatus().equals("2")) {
                                beanEntity.add(bean);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log(TAG, ex.toString());
                beanEntity = null;
            }
            return beanEntity;
        }

        /**
         * Runs on the main thread. Only a non-null, non-empty list reaches the listener, so a
         * failure and an empty result look the same to the caller: no callback at all.
         */
        protected void notifyListener(ArrayList<GroupMember> friends) {
            super.onPostExecute(friends);
            if (friends != null && friends.size() > 0 && AskFriendRequest.this.listener != null) {
                new SoftReference<>(AskFriendRequest.this.listener).get().onFriendsLoaded(friends);
            }
        }
    }

    public interface FriendListCallback {
        void onFriendsLoaded(ArrayList<GroupMember> friends);
    }

    public interface FailureCallback {
        void onFailure(String error);
    }
}
