/*
 * Declares a Binder interface with one call, sendMessage, that carries a byte array to the object
 * implementing it, possibly in another process. Stub is the receiving side: onTransact unpacks
 * incoming transactions and calls the implementer's sendMessage, while asInterface hands callers
 * either the local object or a Proxy. Proxy is the sending side: it writes the descriptor token
 * and the array into a Parcel, transacts, and reads a boolean back. Both sides must write and read
 * the fields in the same order.
 */
package com.fenmeria.zhengxi;

public interface IRequestInterface extends android.os.IInterface{
	public boolean sendMessage(byte[] buf) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IRequestInterface {
        private static final java.lang.String DESCRIPTOR = "com.fenmeria.zhengxi.IRequestInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRequestInterface interface,
         * generating a proxy if needed.
         */
        public static IRequestInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds the Stub only when it lives in the caller's process, and
            // then calls go to it directly without parceling; otherwise a Proxy wraps the remote
            // binder.
            if (((iin != null) && (iin instanceof IRequestInterface))) {
                return ((IRequestInterface) iin);
            }
            return new IRequestInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        static final int TRANSACTION_sendMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendMessage: {
                    // enforceInterface checks the token that the Proxy wrote first and throws
                    // SecurityException on a mismatch, so the byte array is read only after it.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] buf;
                    buf = data.createByteArray();
                    boolean result = this.sendMessage(buf);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, matching the
                    // Proxy's non-zero check.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRequestInterface {
			private android.os.IBinder mRemote;
			
			Proxy(android.os.IBinder remote){
				mRemote = remote;
			}
			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}
			
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			@Override
			public boolean sendMessage(byte[] buf) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				
				try
                {
				_data.writeInterfaceToken(DESCRIPTOR);
				_data.writeByteArray(buf);
				mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
				// readException rethrows an exception that the Stub side wrote into the reply in
				// place of writeNoException.
				_reply.readException();
				_result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
				
				return _result;
			}
        }
    }
}
