/*
 * Creates a group on the server from an owner, member ids, name, description and image, and
 * reports the outcome to two listener interfaces. send() starts a fresh CreateGroupTask. Its
 * background step calls the ApiClient and, for a create_group reply with code 200, stores the new
 * group through the shared YjbApplication.messageDao before the result reaches the main thread.
 * handleResult then resends after one second on a SEND_MSG_ERROR reply, with retryCount kept
 * across tasks, or passes the reply's "return" part to a listener.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class GroupCreator {

    private String tag = "IMYJBCreateGroupAsynck";
    /**
     * 重发次数
     */
    private int retryCount = 0;
    /**
     * Posted by handleResult one second after an error reply. It calls send() with no network
     * check, and the retry counter on the outer object keeps counting across the new tasks it
     * starts.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run () {
            LogUtils.info("resend msg...");
            send();
        }
    };
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private ApiClient server;
    private String ownerId;
    private ArrayList<String> memberIds;
    private String groupName;
    private String groupDesc;
    private String groupImage;
    private CreateGroupTask task;
    /**
     * Built in the constructor on the caller's thread, which therefore needs a Looper.
     * handleResult sets it to null once a listener is called, so no later resend can be posted.
     */
    private Handler handler;

    public GroupCreator(String ownerId,
                        ArrayList<String> memberIds,
                        String groupName,
                        String groupDesc,
                        String groupImage) {
        // The ApiClient comes from the application singleton. memberIds is stored as passed, not
        // copied here, so changes the caller makes before the request runs are sent too.
        this.server = YjbApplication.getInstance().getBaiduPush();
        this.ownerId = ownerId;
        this.memberIds = memberIds;
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.groupImage = groupImage;
        this.handler = new Handler();
    }


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }


    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    public void send () {
        task = new CreateGroupTask();
        task.execute();
    }

    /**
     * The running task is cancelled and a resend already posted to the handler is removed.
     */
    public void cancel () {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
    }

    class CreateGroupTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (Void... params) {

            // Runs on the background thread. Saving here means a successful group is stored before
            // any listener is told.
            String result = requestCreateGroup(params);

            //本地保存新建的群
            saveGroup(result);

            return result;
        }

        @Override
        protected void onPostExecute (String requsestResult) {
            handleResult(requsestResult);
        }


        protected String requestCreateGroup (Void... params) {
            return server.createGroup(ownerId, memberIds, groupName, groupDesc, groupImage);
        }

        /**
         * retryCount grows on every reply and is never reset. Example: error replies one to five
         * leave it at 1 to 5, and each posts a resend; the sixth makes it 6, passes the limit and
         * reports "sendError".
         */
        protected void handleResult (String result) {
            super.onPostExecute(result);

            LogUtils.info(" IMYJBCreateGroupAsynckTask result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Log.e(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The reference is read back at once while the field still holds the
                        // listener, so get() returns that listener.
                        SoftReference<ErrorListener> ref = new SoftReference<>(errorListener);
                        ref.get().onError("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1 * 1000);
                    }
                }
            } else {
                // Reached for an empty reply or one without the error marker. Only action
                // create_group with a "return" code of 200 counts as success, and the "return"
                // value goes to whichever listener is called.
                String action = JsonHelper.getString2(result, "action");
                String values = JsonHelper.getString2(result, "return");
                String code = JsonHelper.getString2(values, "code");
                if (!TextUtils.isEmpty(action) && action.equals("create_group") &&
                        code.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> ref = new SoftReference<>(successListener);
                        ref.get().onSuccess(values);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> ref = new SoftReference<>(errorListener);
                        ref.get().onError(values);
                    }
                }
            }
        }

        /**
         * Applies the same create_group and 200 test as handleResult, then saves one GroupInfo
         * read from the group_id, title and image in data. The DAO is a static on YjbApplication
         * and is created here for the stored user id if nothing has set it yet.
         */
        private void saveGroup (String result) {
            String action = JsonHelper.getString2(result, "action");
            String values = JsonHelper.getString2(result, "return");
            String code = JsonHelper.getString2(values, "code");
            if (!TextUtils.isEmpty(action) && action.equals("create_group") &&
                    code.equals("200")) {
                String datas = JsonHelper.getString2(values, "data");
                ArrayList<GroupInfo> groups = new ArrayList<>();
                GroupInfo group = new GroupInfo();
                group.setId(JsonHelper.getString2(datas, "group_id"));
                group.setTitle(JsonHelper.getString2(datas, "title"));
                group.setImage(JsonHelper.getString2(datas, "image"));
                groups.add(group);
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                }
                YjbApplication.messageDao.saveAll(groups);
            }
        }
    }

    /**
     * onError receives "sendError" after the resend limit, or otherwise the reply's "return"
     * value.
     */
    public interface ErrorListener {
        void onError(String error);
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }
}
