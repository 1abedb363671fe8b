/*
 * Binder plumbing for a single call, sendMessage(byte[]) returning boolean, across process
 * boundaries. On the calling side, Proxy writes the interface token and the byte array, runs the
 * transaction and reads back an exception flag and an int. On the receiving side, Stub.onTransact
 * checks the token, rebuilds the array, calls the concrete sendMessage and writes the result as 1
 * or 0. asInterface returns the local object when the binder lives in the same process, and a
 * Proxy otherwise.
 */
package com.elrotix.smartlock.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICmdServiceInterface extends IInterface {

    public static abstract class Stub extends Binder implements
            ICmdServiceInterface {

        /**
         * Written by Proxy and checked by onTransact; both sides must use the same string, or the
         * call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.elrotix.smartlock.service.ICmdServiceInterface";

        /**
         * The first user transaction code; onTransact dispatches on it.
         */
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICmdServiceInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local binder returns its own interface, so callers in the same process skip
            // parceling entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICmdServiceInterface))) {
                return ((ICmdServiceInterface) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    // Throws when the caller's token differs from DESCRIPTOR, before any data is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _buf;
                    _buf = data.createByteArray();
                    boolean _result = this.sendMessage(_buf);
                    reply.writeNoException();
                    // The boolean travels as an int; Proxy treats any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICmdServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean sendMessage(byte[] buf)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(buf);
                    // Flags 0 makes this a two-way call that blocks until the other side has
                    // replied.
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data,
                            _reply, 0);
                    // Rethrows an exception that the remote side wrote, before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }


    }

    public boolean sendMessage(byte[] buf)
            throws RemoteException;

}
