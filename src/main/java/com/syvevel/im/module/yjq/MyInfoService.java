package com.syvevel.im.module.yjq;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Cross-process interface of the user's own moments feed, served by CircleService: fetchInfo asks for a
 * page (the results reach the registered MessageReceiver listeners), the other two calls add or
 * remove listeners. Written like GetAllInfo.
 */
public interface MyInfoService extends IInterface {

    abstract class MyInfoStub extends Binder implements MyInfoService {
        private static final String DESCRIPTOR = "com.syvevel.im.module.yjq.MyInfoService";
        static final int TRANSACTION_fetchInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public MyInfoStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MyInfoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MyInfoService) {
                return (MyInfoService) iin;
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
                case TRANSACTION_fetchInfo:
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchInfo(data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerListener(MessageReceiver.MessageReceiverStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterListener(MessageReceiver.MessageReceiverStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MyInfoService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, String[] args, MessageReceiver listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        for (String arg : args) {
                            _data.writeString(arg);
                        }
                    } else {
                        _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchInfo(String userId, String currPage, String pageSize, String token,
                                  String phoneInfo, String url) throws RemoteException {
                call(TRANSACTION_fetchInfo, new String[]{userId, currPage, pageSize, token, phoneInfo, url}, null);
            }

            @Override
            public void registerListener(MessageReceiver listener) throws RemoteException {
                call(TRANSACTION_registerListener, null, listener);
            }

            @Override
            public void unregisterListener(MessageReceiver listener) throws RemoteException {
                call(TRANSACTION_unregisterListener, null, listener);
            }
        }
    }

    void fetchInfo(String userId, String currPage, String pageSize, String token, String phoneInfo,
                   String url) throws RemoteException;

    void registerListener(MessageReceiver listener) throws RemoteException;

    void unregisterListener(MessageReceiver listener) throws RemoteException;
}
