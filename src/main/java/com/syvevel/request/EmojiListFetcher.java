/*
 * Downloads the user's emoji list through ApiClient on a background AsyncTask, saves it through
 * the application-wide message DAO, and then reports it to listeners on the main thread. fetch
 * starts a new task with no connectivity check. handleResponse posts resendTask one second later
 * while the reply contains "SEND_MSG_ERROR", for up to five resends. Any other reply must carry
 * action "get_user_emoji" and return code "200"; its "data" array is then turned into UserEmoji
 * objects. The list reaches emojiListListener only after saveUserEmojis succeeds, and the static
 * syncListener is notified after that.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiListFetcher {
    private static final String logTag = "GetUserEmojiListAsync";
    /**
     * Static, so every instance shares one listener, and it is notified after any of them saves a
     * list. It stays set until it is replaced.
     */
    public static EmojiSyncListener syncListener;
    /**
     * Counts each response this instance handles. The sixth SEND_MSG_ERROR in a row makes it 6 >
     * 5, so that reply is reported as "sendError" instead of being resent.
     */
    public int retryCount;
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // The retry calls fetch directly, and fetch has no connectivity check, so the request
            // runs whether or not the device is online.
            fetch();
        }
    };
    private Handler handler;
    private EmojiErrorListener errorListener;
    private EmojiListListener emojiListListener;
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private String userId;
    private String teamId;
    private String sessionKey;
    private String deviceId;
    private EmojiListTask fetchTask;

    public EmojiListFetcher(String userId, String teamId, String sessionKey, String deviceId) {
        this.userId = userId;
        this.teamId = teamId;
        this.sessionKey = sessionKey;
        this.deviceId = deviceId;
        // Bound to the constructing thread's looper; resendTask runs there after its one-second
        // delay.
        handler = new Handler();
    }

    public static void setSyncListener(EmojiSyncListener syncListener) {
        EmojiListFetcher.syncListener = syncListener;
    }

    public void setEmojiListListener(EmojiListListener emojiListListener) {
        this.emojiListListener = emojiListListener;
    }

    public void setErrorListener(EmojiErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void fetch() {

        // Each call makes a new task because an AsyncTask runs only once; fetchTask keeps the
        // latest one so cancel can reach it.
        fetchTask = new EmojiListTask();
        fetchTask.execute();

    }

    public void cancel() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
    }

    public interface EmojiListListener {
        void onEmojiList(ArrayList<UserEmoji> EmojiList);
    }
    public interface EmojiErrorListener {
        void onError(String error);
    }

    class EmojiListTask extends AsyncTask<Void, Void, String> {




        @Override
        protected String doInBackground(Void... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String request(Void... params) {
            return baiduPush.getUserEmoji(userId,teamId,sessionKey,deviceId);
        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(logTag, "get_user_emoji jsonString=" + jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.debug(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendTask, 1000);// 重新发送
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String result = JsonHelper.getString2(jsonString, "return");
                Logger.debug(logTag, "return=" + result);

                // If the action differs or the code is not "200", the error listener gets the
                // "return" value. When emojiListListener is null, the list is neither parsed nor
                // saved.
                if (action.equals("get_user_emoji") && "200".equals(JsonHelper.getString2(result, "code"))) {
                    if (emojiListListener != null) {
                        // Set only after the save succeeds, so an exception thrown later by
                        // onEmojiList or onSynced is logged but does not also reach the error
                        // listener. If saveUserEmojis returns false, no listener is called at all.
                        boolean parsed = false;
                        try {
                            // getString throws if any listed key is missing from an entry. The
                            // whole list is then dropped in the catch below, and errorListener
                            // gets the "return" value.
                            JSONArray data = new JSONArray(JsonHelper.getString2(result,"data"));
                            ArrayList<UserEmoji> EmojiListDatas = new ArrayList<UserEmoji>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject m = data.getJSONObject(i);
                                UserEmoji userEmoji = new UserEmoji();
                                userEmoji.emojiName = m.getString("id");
                                userEmoji.emojiCode = m.getString("user_id");
                                userEmoji.emojiUrl = m.getString("team_id");
                                userEmoji.emojiPath = m.getString("emoji_id");
                                userEmoji.emojiMd5 = m.getString("status");
                                userEmoji.emojiId = m.getString("create_time");
                                // drops the first 7 characters ("http://") when the url contains that scheme
                                userEmoji.emojiSize = m.getString("url").contains("http://")?m.getString("url").substring(7):m.getString("url");
                                userEmoji.emojiType = m.getString("team_name");

                                EmojiListDatas.add(userEmoji);
                            }
                            // messageDao is a static field of the application. While it is still
                            // null, it is created here for the user id from getSpUtil() before the
                            // list is saved.
                            if(YjbApplication.messageDao == null){
                                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                            }
                            if (YjbApplication.messageDao.saveUserEmojis(EmojiListDatas)){
                                parsed = true;
                                emojiListListener.onEmojiList(EmojiListDatas);
                                if (syncListener!=null)
                                    syncListener.onSynced();
                            }

                        } catch (Exception e) {
                            Logger.debug(logTag, e.toString());
                            if (!parsed && errorListener != null) {
                                errorListener.onError(result);
                            }
                        }
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                }
            }

        }
    }

    public interface EmojiSyncListener {
        void onSynced();
    }
}
