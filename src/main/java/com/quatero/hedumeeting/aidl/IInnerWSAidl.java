/*
 * Declares a one-method Binder interface that returns a port number to a caller, possibly in
 * another process. A service subclasses Stub and implements getWSServerNetPort. A client passes
 * the IBinder it receives to Stub.asInterface. The Proxy packs each call into a Parcel tagged with
 * DESCRIPTOR, and Stub.onTransact checks that tag, runs the implementation and writes the int
 * back.
 */
package com.quatero.hedumeeting.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInnerWSAidl extends IInterface {

    int getWSServerNetPort() throws RemoteException;

    abstract class Stub extends Binder implements IInnerWSAidl {

        /**
         * Interface token that the Proxy writes and onTransact checks; both sides must use the
         * same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.quatero.hedumeeting.aidl.IInnerWSAidl";

        static final int TRANSACTION_getWSServerNetPort = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IInnerWSAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the Binder lives in this process, so calls go
            // straight to the object with no Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IInnerWSAidl))) {
                return ((IInnerWSAidl)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getWSServerNetPort: {
                    // Throws SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);

                    int _result = this.getWSServerNetPort();

                    // The reply order, exception header then int, must match the order in which
                    // the Proxy reads it.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IInnerWSAidl {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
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
            public int getWSServerNetPort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_getWSServerNetPort, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally {
                    // Both Parcels come from a shared pool and are returned here even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
