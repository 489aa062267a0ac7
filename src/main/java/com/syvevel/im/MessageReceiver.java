/*
 * Defines the callbacks that deliver chat messages, notices and batches across a Binder boundary.
 * MessageReceiverStub is the receiving side: it turns incoming transactions back into calls on its
 * own abstract methods. Proxy is the calling side: it packs the arguments into a Parcel and sends
 * them to the remote Binder. Both sides share the TRANSACTION_ codes and the descriptor, and each
 * Proxy method must write its arguments in exactly the order the matching onTransact case reads
 * them. Any change to one side has to be made to the other.
 */
package com.syvevel.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MessageSession;

import java.util.List;
import java.util.Map;

public interface MessageReceiver extends IInterface {
	public void receiveMessage(ChatMessage msg) throws RemoteException;

	public void receiveNotice(String msg) throws RemoteException;

	public void receiveMessageFrom(String friendId, ChatMessage msg)
			throws RemoteException;

	public void receiveBatch(List<ChatMessage> msg, List<MessageSession> ms,
			Map lmsg) throws RemoteException;

	public void updateMessage(ChatMessage msg) throws RemoteException;

	public void cancelNotice(String friendId) throws RemoteException;

	public void removeNotice(String friendId) throws RemoteException;

	public static abstract class MessageReceiverStub extends Binder implements
			MessageReceiver {
		/**
		 * The interface token. Proxy writes it first in every call, and enforceInterface checks it
		 * before any argument is read.
		 */
		private static final java.lang.String DESCRIPTOR = "com.syvevel.im.MessageReceiver";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and do not follow the declaration order,
		 * so cancelNotice is 3 and receiveBatch is 4. Renumbering any of them breaks callers that
		 * were built against the old values.
		 */
		static final int TRANSACTION_receiveMessage = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_receiveNotice = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_receiveMessageFrom = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_cancelNotice = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_receiveBatch = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_updateMessage = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_removeNotice = IBinder.FIRST_CALL_TRANSACTION + 6;

		/** Construct the stub at attach it to the interface. */
		public MessageReceiverStub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// find it when the caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.syvevel.im.MessageReceiver
		 * interface, generating a proxy if needed.
		 */
		public static MessageReceiver asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// If the Binder is local, the object itself is returned and calls skip parceling
			// entirely. Otherwise a Proxy wraps the remote Binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof MessageReceiver))) {
				return ((MessageReceiver) iin);
			}
			return new com.syvevel.im.MessageReceiver.MessageReceiverStub.Proxy(
					obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with this interface's name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_receiveMessage: {
				data.enforceInterface(DESCRIPTOR);
				ChatMessage _arg0;
				// The leading int is a presence flag. 0 means the sender passed null, and any
				// other value means a ChatMessage follows.
				if ((0 != data.readInt())) {
					_arg0 = ChatMessage.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.receiveMessage(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_receiveNotice: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.receiveNotice(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_receiveMessageFrom: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				ChatMessage _arg1;
				if ((0 != data.readInt())) {
					_arg1 = ChatMessage.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				this.receiveMessageFrom(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelNotice: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.cancelNotice(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_receiveBatch: {
				data.enforceInterface(DESCRIPTOR);
				List<ChatMessage> _arg0;
				// The two typed lists and the map are read in the same order the Proxy writes
				// them. The map needs a class loader so that its values can be unmarshalled.
				_arg0 = data.createTypedArrayList(ChatMessage.CREATOR);
				List<MessageSession> _arg1;
				_arg1 = data.createTypedArrayList(MessageSession.CREATOR);
				Map _arg2;
				ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
				_arg2 = data.readHashMap(cl);
				this.receiveBatch(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updateMessage: {
				data.enforceInterface(DESCRIPTOR);
				ChatMessage _arg0;
				if ((0 != data.readInt())) {
					_arg0 = ChatMessage.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.updateMessage(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeNotice: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.removeNotice(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MessageReceiver {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void receiveMessage(com.syvevel.im.bean.ChatMessage msg)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token is written first so that the remote enforceInterface check passes.
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 followed by the message, or 0 for null. This matches the flag that
					// onTransact reads.
					if ((msg != null)) {
						_data.writeInt(1);
						msg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					remote.transact(
							com.syvevel.im.MessageReceiver.MessageReceiverStub.TRANSACTION_receiveMessage,
							_data, _reply, 0);
					// Rethrows any exception that the remote side recorded in the reply instead of
					// writeNoException.
					_reply.readException();
				} finally {
					// Both parcels came from Parcel.obtain, so they are returned to the pool even
					// when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void receiveNotice(String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg);
					remote.transact(
							com.syvevel.im.MessageReceiver.MessageReceiverStub.TRANSACTION_receiveNotice,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void receiveMessageFrom(String friendId,
					com.syvevel.im.bean.ChatMessage msg)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(friendId);
					if ((msg != null)) {
						_data.writeInt(1);
						msg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(
							com.syvevel.im.MessageReceiver.MessageReceiverStub.TRANSACTION_receiveMessageFrom,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void cancelNotice(String friendId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(friendId);
					remote.transact(
							com.syvevel.im.MessageReceiver.MessageReceiverStub.TRANSACTION_cancelNotice,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void receiveBatch(List<ChatMessage> msg,
					List<MessageSession> ms, Map lmsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The order of writes (messages, sessions, map) must match the reads in the
					// TRANSACTION_receiveBatch case.
					_data.writeTypedList(msg);
					_data.writeTypedList(ms);
					_data.writeMap(lmsg);
					remote.transact(
							com.syvevel.im.MessageReceiver.MessageReceiverStub.TRANSACTION_receiveBatch,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void updateMessage(ChatMessage msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((msg != null)) {
						_data.writeInt(1);
						msg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(
							com.syvevel.im.MessageReceiver.MessageReceiverStub.TRANSACTION_updateMessage,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void removeNotice(String friendId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(friendId);
					remote.transact(
							com.syvevel.im.MessageReceiver.MessageReceiverStub.TRANSACTION_removeNotice,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

		}
	}

}
