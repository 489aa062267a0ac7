/*
 * Acts as the server-side binder stub for the offline-message interface. Remote clients register
 * MessageReceiver callbacks, and each sendUnLineMessage call starts an UnReadMsgAndFriendLoader
 * request against api/message.php. On success, the unread messages, the refreshed sessions and the
 * map go to every registered receiver through receiveBatch. On failure, the error text goes to
 * each receiver through cancelNotice. The listeners list is the only state shared between the
 * request path and the register and unregister calls, so a receiver must be registered before the
 * loader reports back to see that result.
 */
package com.syvevel.im.server;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.log.Logger;
import com.syvevel.im.IUnLineMessage;
import com.syvevel.im.MessageReceiver;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.unread.UnReadMsgAndFriendLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineMessageImpl extends IUnLineMessage.UnLineMessageStub {
    private static final String TAG = "UnLineMessageImpl";
    /**
     * RemoteCallbackList keys the remote receivers by their binder and drops any whose process
     * dies. Registering the same receiver a second time does not add a second entry.
     */
    private RemoteCallbackList<MessageReceiver> listeners = new RemoteCallbackList<>();

    @Override
    public void sendUnLineMessage(String toUserId, String fromUserId, String messageTime, String readFlag, String page) throws RemoteException {
        Logger.log(TAG, "离线消息page_num===" + toUserId);
        Logger.log(TAG, "***********************sendReq4UnlineMsg**所在线程**********************" + Thread.currentThread().getName());
        UnReadMsgAndFriendLoader loader = new UnReadMsgAndFriendLoader(toUserId, fromUserId, messageTime, readFlag, "api/message.php");
        loader.setOnSuccessListener(new UnReadMsgAndFriendLoader.SuccessListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> unReadMsgLists, ArrayList<MessageSession> sessionRefreshList, HashMap<String, ArrayList<String>> map) {
                Logger.log(TAG, "******************infos*********************" + unReadMsgLists);
                // beginBroadcast takes a snapshot of the current receivers and must be paired with
                // the finishBroadcast below. A second beginBroadcast before that finishBroadcast
                // throws IllegalStateException, which matters if success and error callbacks ever
                // overlap.
                int listenerCount = listeners.beginBroadcast();
                Logger.log(TAG, "listenerCount == " + listenerCount);
                for (int m = 0; m < listenerCount; m++) {
                    MessageReceiver broadcastItem = listeners.getBroadcastItem(m);
                    if (null != broadcastItem) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== ");
                            broadcastItem.receiveBatch(unReadMsgLists, sessionRefreshList, map);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                listeners.finishBroadcast();
            }
        });
        loader.setOnErrorListener(new UnReadMsgAndFriendLoader.ErrorListener() {
            @Override
            public void onError(String s) {
                Logger.log(TAG, "***************************************" + s);
                int listenerCount = listeners.beginBroadcast();
                Logger.log(TAG, "listenerCount == " + listenerCount);
                for (int m = 0; m < listenerCount; m++) {
                    MessageReceiver broadcastItem = listeners.getBroadcastItem(m);
                    if (null != broadcastItem) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== ");
                            broadcastItem.cancelNotice(s);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                listeners.finishBroadcast();
            }
        });
        // The request is only started here. Its outcome reaches clients solely through the two
        // listeners set above, never through a return value.
        loader.execute();
    }

    @Override
    public void registerCallback(MessageReceiver messageReceiver) throws RemoteException {
        Logger.log(TAG, "注册进程回调接口");
        listeners.register(messageReceiver);
    }

    @Override
    public void unregisterCallback(MessageReceiver messageReceiver) throws RemoteException {
        Logger.log(TAG, "解注册  进程回调接口");
        listeners.unregister(messageReceiver);
    }
}
