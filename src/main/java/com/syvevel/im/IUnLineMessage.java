package com.syvevel.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the offline-message request (OfflineMessageImpl, handed out by the server's
 * BinderPool): the batch comes back through the registered MessageReceiver callbacks.
 */
public interface IUnLineMessage extends IInterface {
    void sendUnLineMessage(String toUserId, String fromUserId, String messageTime, String readFlag, String page)
            throws RemoteException;

    void registerCallback(MessageReceiver messageReceiver) throws RemoteException;

    void unregisterCallback(MessageReceiver messageReceiver) throws RemoteException;

    abstract class UnLineMessageStub extends Binder implements IUnLineMessage {
        private static final String DESCRIPTOR = "com.syvevel.im.IUnLineMessage";
        static final int TRANSACTION_sendUnLineMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public UnLineMessageStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUnLineMessage asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUnLineMessage) {
                return (IUnLineMessage) iin;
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
                case TRANSACTION_sendUnLineMessage:
                    data.enforceInterface(DESCRIPTOR);
                    sendUnLineMessage(data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readString());
                    reply.writeNoException();
                    return true;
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

        private static class Proxy implements IUnLineMessage {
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

            @Override
            public void sendUnLineMessage(String toUserId, String fromUserId, String messageTime, String readFlag,
                                          String page) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (String s : new String[]{toUserId, fromUserId, messageTime, readFlag, page}) {
                    data.writeString(s);
                }
                call(TRANSACTION_sendUnLineMessage, data);
            }

            @Override
            public void registerCallback(MessageReceiver messageReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(messageReceiver != null ? messageReceiver.asBinder() : null);
                call(TRANSACTION_registerCallback, data);
            }

            @Override
            public void unregisterCallback(MessageReceiver messageReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(messageReceiver != null ? messageReceiver.asBinder() : null);
                call(TRANSACTION_unregisterCallback, data);
            }
        }
    }
}
