/*
 * Defines a cross-process interface with one call, getBinder, which takes an int code and returns
 * an IBinder, together with the stub and proxy that carry that call between processes. A service
 * extends the abstract stub and implements getBinder. A client passes the binder it receives to
 * asInterface, which returns the stub itself when it lives in the same process and a proxy
 * otherwise. The proxy writes the interface token and the code into a parcel and sends transaction
 * 1. The stub's onTransact checks the token, reads the code, calls getBinder and writes the
 * returned binder into the reply.
 */
package com.syvevel.im.module.yjq;

public interface BinderPool4Yjq extends android.os.IInterface {
    abstract class BinderPool4YjqStub extends android.os.Binder implements BinderPool4Yjq {
        private static final String DESCRIPTOR = "com.syvevel.im.module.yjq.IBinderPool4Yjq";

        /**
         * The proxy sends this code and onTransact switches on it, so both sides must use the same
         * value.
         */
        static final int TRANSACTION_getBinder = 1;

        public BinderPool4YjqStub() {
            // Registering under the descriptor makes queryLocalInterface return this stub, which
            // is how asInterface avoids a proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static BinderPool4Yjq asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof BinderPool4Yjq))) {
                return ((BinderPool4Yjq) iin);
            }
            return new BinderPool4Yjq.BinderPool4YjqStub.BinderPool4YjqProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getBinder: {
                    // Throws SecurityException when the caller's token differs from this
                    // descriptor, before the int is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    android.os.IBinder _result = this.getBinder(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class BinderPool4YjqProxy implements BinderPool4Yjq {
            private android.os.IBinder mRemote;

            BinderPool4YjqProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public android.os.IBinder getBinder(int binderCode)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(binderCode);
                    mRemote.transact(BinderPool4YjqStub.TRANSACTION_getBinder, _data, _reply, 0);
                    // Rethrows, on the calling side, an exception the stub reported, before the
                    // binder is read.
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    android.os.IBinder getBinder(int binderCode) throws android.os.RemoteException;
}
