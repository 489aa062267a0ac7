package com.syvevel.im.server;

import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.log.Logger;
import com.syvevel.unread.UnReadMsgAndFriendLoader;
import com.syvevel.im.MessageService;
import com.syvevel.im.MessageReceiver;
import com.syvevel.im.Presenter.Im.ImMsgFetchPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4ManyIpc;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MessageSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 跨进程通信 服务端 实现
 */

public class MessageSenderStub extends MessageService.Stub {
    /**
     * Binder-side implementation of MessageService. Each call starts a presenter and relays its
     * results to every registered MessageReceiver. Calls from another process arrive on binder
     * threads, not the main thread.
     */
    private static final String TAG = "MessageSenderImpl";
    // 已注册的跨进程回调
    private RemoteCallbackList<MessageReceiver> listeners = new RemoteCallbackList<MessageReceiver>();

    /**
     * Success and failure both reach clients through receiveMessageFrom, with either the server
     * text or the error text. The same chatMessage is passed back so a client can match the reply
     * to the message it sent.
     */
    @Override
    public void sendMessage(String senderUserId, String senderUUID, int voice_len, String content, String senderGender, String senderNickName, String senderHeadurlInfo, String receiverUserId, String receiverUUID, String receiverGender, String receiverNickName, String receiverHeadurlInfo, String msgId, final ChatMessage chatMessage) {
        Logger.log(TAG, "\u6d88\u606fcontent===" + content + "--------------" + Thread.currentThread().getName());
        Logger.log(TAG, "sendMessage \u6240\u5728\u7684\u8fdb\u7a0bID " + Process.myPid());

        //消息发送
        SendMsgPresenter4ManyIpc presenter = new SendMsgPresenter4ManyIpc(null, null, null, senderUserId, senderUUID, voice_len, content, senderGender, senderNickName,
                senderHeadurlInfo, receiverUserId, receiverUUID, receiverGender, receiverNickName, receiverHeadurlInfo, "api/message.php");

        presenter.setCallback(new SendMsgPresenter4ManyIpc.SendMsgCallback4ManyIpc() {

            @Override
            public void onSuccess(String text) {
                try {
                    Logger.log(TAG, "sendMsgSuccess===" + text);
                    Logger.log(TAG, "sendMessage \u6240\u5728\u7684\u8fdb\u7a0bID " + Process.myPid());
                    // 服务操作完成后开始回调listener的过程

                    // 先声明一个变量
                    int listenerCount = 0;
                    // The count is a snapshot of the receivers registered right now. Every
                    // beginBroadcast must be matched by finishBroadcast before the list can be
                    // broadcast again, or the next beginBroadcast throws IllegalStateException.
                    listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                    Logger.log(TAG, "listenerCount == " + listenerCount);
                    // 便利RemoteCallbackList中所有的"注册"接口
                    for (int i = 0; i < listenerCount; i++) {
                        // 根据注册接口的索引值(i)获取客户端的回调接口实例
                        MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                        if (l != null) {
                            // Catching per receiver means a RemoteException from one client, such
                            // as a dead process, is logged while the remaining clients are still
                            // called.
                            try {
                                Logger.log(TAG, "listenerCount ========================================================== ");
                                l.receiveMessageFrom(text, chatMessage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 与beginBroadcast配对调用
                    listeners.finishBroadcast();
                } catch (Exception e) {
                    Logger.log(TAG, "\u53d1\u9001\u6d88\u606f\u5f02\u5e38" + e.toString());
                }
            }

            @Override
            public void onError(String msg) {
                try {
                    Logger.log(TAG, "sendMsgError===" + msg);
                    Logger.log(TAG, "sendMessage \u6240\u5728\u7684\u8fdb\u7a0bID " + Process.myPid());
                    // 服务操作完成后开始回调listener的过程

                    // 先声明一个变量
                    int listenerCount = 0;
                    // Same broadcast pattern as onSuccess; only the delivered text differs.
                    listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                    Logger.log(TAG, "listenerCount == " + listenerCount);
                    // 便利RemoteCallbackList中所有的"注册"接口
                    for (int i = 0; i < listenerCount; i++) {
                        // 根据注册接口的索引值(i)获取客户端的回调接口实例
                        MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                        if (l != null) {
                            try {
                                Logger.log(TAG, "listenerCount ========================================================== ");
                                l.receiveMessageFrom(msg, chatMessage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 与beginBroadcast配对调用
                    listeners.finishBroadcast();

                } catch (Exception e) {
                    Logger.log(TAG, "\u53d1\u9001\u6d88\u606f\u5f02\u5e38" + e.toString());
                }
            }
        });
        presenter.send();

    }


    /**
     * History fetch: each message goes to receiveMessage and each error to receiveNotice.
     * getLineMsgWithFlag uses other receiver methods, so clients can tell the two requests apart.
     */
    @Override
    public void getLineMsg(String friendId, String msgId, String time, String token, String userId, String action, boolean flag, String progressBar) {
        //历史消息获取
        Logger.log(TAG, "getlineMsg \u6240\u5728\u7684\u8fdb\u7a0bID " + Process.myPid());
        ImMsgFetchPresenter presenter = new ImMsgFetchPresenter(friendId, msgId, time, token, userId, action, flag, progressBar);
        // flag is also given to the constructor; both places get the same value.
        presenter.setLoadAll(flag);
        presenter.setPrimaryListener(new ImMsgFetchPresenter.GroupMessageListener() {
            @Override
            public void onMessage(ChatMessage message) {
                // 服务操作完成后开始回调listener的过程

                // 先声明一个变量
                int listenerCount = 0;
                // Runs once per fetched message, so a full begin/finish broadcast happens for
                // every message.
                listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                Logger.log(TAG, "listenerCount == " + listenerCount);
                // 便利RemoteCallbackList中所有的"注册"接口
                for (int i = 0; i < listenerCount; i++) {
                    // 根据注册接口的索引值(i)获取客户端的回调接口实例
                    MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== " + listenerCount);
                            l.receiveMessage(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 与beginBroadcast配对调用
                listeners.finishBroadcast();
            }

            @Override
            public void onError(String e) {
                // 服务操作完成后开始回调listener的过程

                // 先声明一个变量
                int listenerCount = 0;
                listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                Logger.log(TAG, "listenerCount == " + listenerCount);
                // 便利RemoteCallbackList中所有的"注册"接口
                for (int i = 0; i < listenerCount; i++) {
                    // 根据注册接口的索引值(i)获取客户端的回调接口实例
                    MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== " + listenerCount);
                            l.receiveNotice(e);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // 与beginBroadcast配对调用
                listeners.finishBroadcast();
            }
        });
        presenter.fetchMessages();
    }

    /**
     * Offline batch: on success each client gets all three collections in a single receiveBatch
     * call; on error it gets cancelNotice.
     */
    @Override
    public void sendUnreadMsgRequest(String pageNum, String userId, String userInfo, String phoneInfo, String token) {
        Logger.log(TAG, "\u79bb\u7ebf\u6d88\u606fpage_num===" + pageNum);
        Logger.log(TAG, "***********************sendReq4UnlineMsg**\u6240\u5728\u7ebf\u7a0b**********************" + Thread.currentThread().getName());

        UnReadMsgAndFriendLoader unLineMsgPresenter = new UnReadMsgAndFriendLoader(pageNum, userId, userInfo, phoneInfo, "api/message.php");

        unLineMsgPresenter.setOnSuccessListener(new UnReadMsgAndFriendLoader.SuccessListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> chatMessages, ArrayList<MessageSession> maxUpdateTimeMsgs, HashMap<String, ArrayList<String>> map4Msg) {
                Logger.log(TAG, "******************infos*********************" + chatMessages);
                // 服务操作完成后开始回调listener的过程

                // 先声明一个变量
                int listenerCount = 0;
                listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                Logger.log(TAG, "listenerCount == " + listenerCount);
                // 便利RemoteCallbackList中所有的"注册"接口
                for (int i = 0; i < listenerCount; i++) {
                    // 根据注册接口的索引值(i)获取客户端的回调接口实例
                    MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== ");
                            l.receiveBatch(chatMessages, maxUpdateTimeMsgs, map4Msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 与beginBroadcast配对调用
                listeners.finishBroadcast();

            }
        });

        unLineMsgPresenter.setOnErrorListener(new UnReadMsgAndFriendLoader.ErrorListener() {
            @Override
            public void onError(String e) {
                Logger.log(TAG, "***************************************" + e);
                // The application flag is reset only on the error path, before clients are
                // notified. The success path leaves it unchanged.
                YjbApplication.getInstance().isGetUnReadMsgStaus = false;
                // 服务操作完成后开始回调listener的过程

                // 先声明一个变量
                int listenerCount = 0;
                listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                Logger.log(TAG, "listenerCount == " + listenerCount);
                // 便利RemoteCallbackList中所有的"注册"接口
                for (int i = 0; i < listenerCount; i++) {
                    // 根据注册接口的索引值(i)获取客户端的回调接口实例
                    MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== ");
                            l.cancelNotice(e);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // 与beginBroadcast配对调用
                listeners.finishBroadcast();
            }
        });

        unLineMsgPresenter.execute();

    }

    /**
     * Same kind of fetch as getLineMsg, but results go to updateMessage and errors to removeNotice
     * instead of receiveMessage and receiveNotice.
     */
    @Override
    public void getLineMsgWithFlag(String mUserId, String friendId, String mMsgId, String mTimeTSP, String token, String action, boolean isLoadAll, String strFromWhere, boolean firstloading) {
        Logger.log(TAG, "getlineMsg \u6240\u5728\u7684\u8fdb\u7a0bID " + Process.myPid());
        ImMsgFetchPresenter presenter = new ImMsgFetchPresenter(mUserId, friendId, mMsgId, mTimeTSP, token, action, isLoadAll, strFromWhere);
        presenter.setLoadAll(isLoadAll);
        presenter.setPrimaryListener(new ImMsgFetchPresenter.GroupMessageListener() {
            @Override
            public void onMessage(ChatMessage message) {
                // 服务操作完成后开始回调listener的过程

                // 先声明一个变量
                int listenerCount = 0;
                // As in getLineMsg, every delivered message costs its own begin/finish pair. The
                // finishBroadcast below must not be skipped.
                listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                Logger.log(TAG, "listenerCount == " + listenerCount);
                // 便利RemoteCallbackList中所有的"注册"接口
                for (int i = 0; i < listenerCount; i++) {
                    // 根据注册接口的索引值(i)获取客户端的回调接口实例
                    MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== " + listenerCount);
                            l.updateMessage(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 与beginBroadcast配对调用
                listeners.finishBroadcast();
            }

            @Override
            public void onError(String e) {
                // 服务操作完成后开始回调listener的过程

                // 先声明一个变量
                int listenerCount = 0;
                listenerCount = listeners.beginBroadcast();     // 获取RemoteCallbackList中所有的"注册"接口
                Logger.log(TAG, "listenerCount == " + listenerCount);
                // 便利RemoteCallbackList中所有的"注册"接口
                for (int i = 0; i < listenerCount; i++) {
                    // 根据注册接口的索引值(i)获取客户端的回调接口实例
                    MessageReceiver l = (MessageReceiver) listeners.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            Logger.log(TAG, "listenerCount ========================================================== " + listenerCount);
                            l.removeNotice(e);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // 与beginBroadcast配对调用
                listeners.finishBroadcast();
            }
        });
        presenter.fetchMessages();
    }

    /**
     * RemoteCallbackList tracks each receiver by its underlying binder and drops it automatically
     * when the client process dies. unregisterCallback is only needed for clients that leave while
     * alive.
     */
    @Override
    public void registerCallback(MessageReceiver listener) {
        Logger.log(TAG, "\u6ce8\u518c  \u8fdb\u7a0b\u56de\u8c03\u63a5\u53e3");
        listeners.register(listener);
    }

    @Override
    public void unregisterCallback(MessageReceiver listener) {
        Logger.log(TAG, "\u89e3\u6ce8\u518c  \u8fdb\u7a0b\u56de\u8c03\u63a5\u53e3");
        // Unregistering a receiver that was never registered returns false, and the result is
        // ignored here.
        listeners.unregister(listener);
    }
}
