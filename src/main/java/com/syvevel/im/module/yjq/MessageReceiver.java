package com.syvevel.im.module.yjq;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.model.DynamicInfo3;
import com.syvevel.im.module.yjq.model.DynamicInfo4;
import com.syvevel.im.module.yjq.model.FeedItem;

import java.util.List;

/**
 * Cross-process listener that the feed fragments register with the services of CircleService:
 * each feed's page arrives through its own call (hot: onReceiveMessages, all: onReceiveHotItems,
 * friends': onReceiveMyInfos, mine: onReceiveContacts) with the raw reply; a failed request
 * arrives with the error text through the feed's own call (hot: onStart, all: onFinish, friends':
 * onFail, mine: onCancel). The models cross as Serializable list items.
 */
public interface MessageReceiver extends IInterface {

    abstract class MessageReceiverStub extends Binder implements MessageReceiver {
        private static final String DESCRIPTOR = "com.syvevel.im.module.yjq.MessageReceiver";
        static final int TRANSACTION_onReceiveMyInfos = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onReceiveMessages = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onReceiveHotItems = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onReceiveContacts = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onFinish = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onFail = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public MessageReceiverStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MessageReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MessageReceiver) {
                return (MessageReceiver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onReceiveMyInfos || code > TRANSACTION_onCancel) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            List list = code >= TRANSACTION_onFinish ? null : data.readArrayList(getClass().getClassLoader());
            String text = data.readString();
            switch (code) {
                case TRANSACTION_onReceiveMyInfos:
                    this.onReceiveMyInfos(list, text);
                    break;
                case TRANSACTION_onReceiveMessages:
                    this.onReceiveMessages(list, text);
                    break;
                case TRANSACTION_onReceiveHotItems:
                    this.onReceiveHotItems(list, text);
                    break;
                case TRANSACTION_onReceiveContacts:
                    this.onReceiveContacts(list, text);
                    break;
                case TRANSACTION_onFinish:
                    this.onFinish(text);
                    break;
                case TRANSACTION_onStart:
                    this.onStart(text);
                    break;
                case TRANSACTION_onFail:
                    this.onFail(text);
                    break;
                default:
                    this.onCancel(text);
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements MessageReceiver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, List list, String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (code < TRANSACTION_onFinish) {
                        _data.writeList(list);
                    }
                    _data.writeString(text);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceiveMyInfos(List<DynamicInfo3> items, String json) throws RemoteException {
                call(TRANSACTION_onReceiveMyInfos, items, json);
            }

            @Override
            public void onReceiveMessages(List<DynamicInfo4> items, String json) throws RemoteException {
                call(TRANSACTION_onReceiveMessages, items, json);
            }

            @Override
            public void onReceiveHotItems(List<DynamicInfo> items, String json) throws RemoteException {
                call(TRANSACTION_onReceiveHotItems, items, json);
            }

            @Override
            public void onReceiveContacts(List<FeedItem> items, String json) throws RemoteException {
                call(TRANSACTION_onReceiveContacts, items, json);
            }

            @Override
            public void onFinish(String json) throws RemoteException {
                call(TRANSACTION_onFinish, null, json);
            }

            @Override
            public void onStart(String json) throws RemoteException {
                call(TRANSACTION_onStart, null, json);
            }

            @Override
            public void onFail(String json) throws RemoteException {
                call(TRANSACTION_onFail, null, json);
            }

            @Override
            public void onCancel(String json) throws RemoteException {
                call(TRANSACTION_onCancel, null, json);
            }
        }
    }

    void onReceiveMyInfos(List<DynamicInfo3> items, String json) throws RemoteException;

    void onReceiveMessages(List<DynamicInfo4> items, String json) throws RemoteException;

    void onReceiveHotItems(List<DynamicInfo> items, String json) throws RemoteException;

    void onReceiveContacts(List<FeedItem> items, String json) throws RemoteException;

    void onFinish(String json) throws RemoteException;

    void onStart(String json) throws RemoteException;

    void onFail(String json) throws RemoteException;

    void onCancel(String json) throws RemoteException;
}
