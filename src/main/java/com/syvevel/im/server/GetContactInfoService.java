/*
 * Syncs the signed-in user's contacts on the IntentService worker thread: each start intent
 * triggers a friend-list fetch and then a group-list send, both built from the identifier and user
 * id in the app's preferences helper.
 */
package com.syvevel.im.server;

import android.app.IntentService;
import android.content.Intent;

import com.syvevel.request.FriendListSyncer;
import com.syvevel.request.GroupListSyncTask;
import com.syvevel.im.YjbApplication;
import com.log.Logger;

public class GetContactInfoService extends IntentService {

    private static final String logTag = "GetContactInfoService";

    public GetContactInfoService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor lets the system create the service and fixes the worker thread
     * name.
     */
    public GetContactInfoService() {
        super("GetContactInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // One try covers both steps, so a failure in the friend fetch skips the group sync; the
        // error is only logged.
        try {
            Logger.log(logTag, "初始化通讯录");
            FriendListSyncer postFriendSync = new FriendListSyncer(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/friend.php");
            postFriendSync.fetch();

            GroupListSyncTask groupListSyncTask = new GroupListSyncTask(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
            groupListSyncTask.send();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, e.toString());
        }
    }
}
