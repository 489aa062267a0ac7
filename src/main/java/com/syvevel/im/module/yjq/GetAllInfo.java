/*
 * Defines a cross-process interface with three calls: setInfo sends six strings, and
 * registerListener and unregisterListener pass a MessageReceiver callback. A client turns a
 * received IBinder into a GetAllInfo with asInterface. Outside the serving process this yields a
 * proxy, which writes an interface token and the arguments into a parcel and calls transact with a
 * fixed code. On the serving side, onTransact checks the token, reads the arguments back in the
 * order they were written, calls the matching abstract method and writes an empty success reply.
 * The three codes at the end of the stub must match on both sides.
 */
package com.syvevel.im.module.yjq;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetAllInfo extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class GetAllInfoStub extends Binder implements GetAllInfo {
        private static final String DESCRIPTOR = "com.syvevel.im.module.yjq.IGetAllInfo";

        /**
         * Construct the stub at attach it to the interface.
         */
        public GetAllInfoStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.syvevel.im.module.yjq.GetAllInfo interface,
         * generating a proxy if needed.
         */
        public static GetAllInfo asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof GetAllInfo))) {
                return ((GetAllInfo) iin);
            }
            return new GetAllInfo.GetAllInfoStub.GetAllInfoProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The descriptor reply tells the framework which interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setInfo: {
                    // A parcel whose token is not this descriptor is rejected with a
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The six strings are read in the same order setInfo writes them: id, user_id,
                    // msg_type, app_name, api_token, content. Changing the order on one side only
                    // would pass values to the wrong parameters without any error.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    String _arg4;
                    _arg4 = data.readString();
                    String _arg5;
                    _arg5 = data.readString();
                    this.setInfo(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    MessageReceiver _arg0;
                    // Rewraps the incoming binder as a MessageReceiver; a null binder, which the
                    // proxy sends for a null listener, becomes a null argument.
                    _arg0 = MessageReceiver.MessageReceiverStub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    MessageReceiver _arg0;
                    // For a binder from another process, asInterface builds a new proxy on each
                    // call, so this object is not the one registerListener received for the same
                    // listener.
                    _arg0 = MessageReceiver.MessageReceiverStub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class GetAllInfoProxy implements GetAllInfo {
            /**
             * The serving object's binder; every call goes through its transact.
             */
            private IBinder mRemote;

            GetAllInfoProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setInfo(String id, String user_id, String msg_type,
                                String app_name, String api_token, String content)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeString(user_id);
                    _data.writeString(msg_type);
                    _data.writeString(app_name);
                    _data.writeString(api_token);
                    _data.writeString(content);
                    // Flags 0 makes this a two-way call that blocks until the stub has replied.
                    mRemote.transact(GetAllInfoStub.TRANSACTION_setInfo, _data, _reply, 0);
                    // Rethrows here an exception the stub wrote in place of writeNoException.
                    _reply.readException();
                } finally {
                    // Parcels are recycled in finally so they go back to the pool even if transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(MessageReceiver listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than failing on this side.
                    _data.writeStrongBinder((((listener != null)) ? (listener
                            .asBinder()) : (null)));
                    mRemote.transact(GetAllInfoStub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(MessageReceiver listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener
                            .asBinder()) : (null)));
                    mRemote.transact(GetAllInfoStub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION is 1, so setInfo, registerListener and unregisterListener use
         * codes 1, 2 and 3.
         */
        static final int TRANSACTION_setInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void setInfo(String id, String user_id, String msg_type, String app_name,
                        String api_token, String content) throws RemoteException;

    public void registerListener(MessageReceiver listener) throws RemoteException;

    public void unregisterListener(MessageReceiver listener) throws RemoteException;
}
