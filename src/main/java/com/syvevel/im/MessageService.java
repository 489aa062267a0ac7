package com.syvevel.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvevel.im.bean.ChatMessage;

/**
 * Binder interface of the message process (MessageSenderStub, handed out by the server's
 * BinderPool): sends chat messages and fetches history and offline messages; results come back
 * through the registered MessageReceiver callbacks. Stub and Proxy follow MessageReceiver's layout.
 */
public interface MessageService extends IInterface {
    void sendMessage(String senderUserId, String senderUUID, int voiceLen, String content, String senderGender,
                     String senderNickName, String senderHeadurlInfo, String receiverUserId, String receiverUUID,
                     String receiverGender, String receiverNickName, String receiverHeadurlInfo, String msgId,
                     ChatMessage chatMessage) throws RemoteException;

    void getLineMsg(String friendId, String msgId, String time, String token, String userId, String action,
                    boolean flag, String progressBar) throws RemoteException;

    void sendUnreadMsgRequest(String pageNum, String userId, String userInfo, String phoneInfo, String token)
            throws RemoteException;

    void getLineMsgWithFlag(String userId, String friendId, String msgId, String timeTSP, String token, String action,
                            boolean isLoadAll, String fromWhere, boolean firstLoading) throws RemoteException;

    void registerCallback(MessageReceiver listener) throws RemoteException;

    void unregisterCallback(MessageReceiver listener) throws RemoteException;

    abstract class Stub extends Binder implements MessageService {
        private static final String DESCRIPTOR = "com.syvevel.im.MessageService";
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLineMsg = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendUnreadMsgRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getLineMsgWithFlag = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a Proxy over the remote binder. */
        public static MessageService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MessageService) {
                return (MessageService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String a0 = data.readString();
                    String a1 = data.readString();
                    int a2 = data.readInt();
                    String[] s = new String[10];
                    for (int i = 0; i < s.length; i++) {
                        s[i] = data.readString();
                    }
                    ChatMessage message = data.readInt() != 0 ? ChatMessage.CREATOR.createFromParcel(data) : null;
                    sendMessage(a0, a1, a2, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLineMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] s = new String[6];
                    for (int i = 0; i < s.length; i++) {
                        s[i] = data.readString();
                    }
                    boolean flag = data.readInt() != 0;
                    getLineMsg(s[0], s[1], s[2], s[3], s[4], s[5], flag, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendUnreadMsgRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] s = new String[5];
                    for (int i = 0; i < s.length; i++) {
                        s[i] = data.readString();
                    }
                    sendUnreadMsgRequest(s[0], s[1], s[2], s[3], s[4]);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLineMsgWithFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] s = new String[6];
                    for (int i = 0; i < s.length; i++) {
                        s[i] = data.readString();
                    }
                    boolean loadAll = data.readInt() != 0;
                    String fromWhere = data.readString();
                    boolean first = data.readInt() != 0;
                    getLineMsgWithFlag(s[0], s[1], s[2], s[3], s[4], s[5], loadAll, fromWhere, first);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(MessageReceiver.MessageReceiverStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(MessageReceiver.MessageReceiverStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MessageService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Parcel start(String... strings) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (String s : strings) {
                    data.writeString(s);
                }
                return data;
            }

            @Override
            public void sendMessage(String senderUserId, String senderUUID, int voiceLen, String content,
                                    String senderGender, String senderNickName, String senderHeadurlInfo,
                                    String receiverUserId, String receiverUUID, String receiverGender,
                                    String receiverNickName, String receiverHeadurlInfo, String msgId,
                                    ChatMessage chatMessage) throws RemoteException {
                Parcel data = start(senderUserId, senderUUID);
                data.writeInt(voiceLen);
                for (String s : new String[]{content, senderGender, senderNickName, senderHeadurlInfo, receiverUserId,
                        receiverUUID, receiverGender, receiverNickName, receiverHeadurlInfo, msgId}) {
                    data.writeString(s);
                }
                if (chatMessage != null) {
                    data.writeInt(1);
                    chatMessage.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_sendMessage, data);
            }

            @Override
            public void getLineMsg(String friendId, String msgId, String time, String token, String userId,
                                   String action, boolean flag, String progressBar) throws RemoteException {
                Parcel data = start(friendId, msgId, time, token, userId, action);
                data.writeInt(flag ? 1 : 0);
                data.writeString(progressBar);
                call(TRANSACTION_getLineMsg, data);
            }

            @Override
            public void sendUnreadMsgRequest(String pageNum, String userId, String userInfo, String phoneInfo,
                                             String token) throws RemoteException {
                call(TRANSACTION_sendUnreadMsgRequest, start(pageNum, userId, userInfo, phoneInfo, token));
            }

            @Override
            public void getLineMsgWithFlag(String userId, String friendId, String msgId, String timeTSP, String token,
                                           String action, boolean isLoadAll, String fromWhere, boolean firstLoading)
                    throws RemoteException {
                Parcel data = start(userId, friendId, msgId, timeTSP, token, action);
                data.writeInt(isLoadAll ? 1 : 0);
                data.writeString(fromWhere);
                data.writeInt(firstLoading ? 1 : 0);
                call(TRANSACTION_getLineMsgWithFlag, data);
            }

            @Override
            public void registerCallback(MessageReceiver listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerCallback, data);
            }

            @Override
            public void unregisterCallback(MessageReceiver listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_unregisterCallback, data);
            }
        }
    }
}
