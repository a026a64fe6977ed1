/*
 * Binder interface in the form the aidl compiler generates from:
 *
 *   package com.cyrero.movebond.ble;
 *   interface IBleDaemonService {
 *       void setStatus(boolean status);
 *   }
 */
package com.cyrero.movebond.ble;

/**
 * DaemonService's binder. A bound client sets status true while it wants to be kept running and
 * false just before it unbinds on purpose.
 */
public interface IBleDaemonService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.cyrero.movebond.ble.IBleDaemonService {
        /**
         * Token written by the proxy and checked by onTransact; CoreService and the daemon must
         * use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.cyrero.movebond.ble.IBleDaemonService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Lets asInterface return this stub directly when asked for it from the daemon's own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.cyrero.movebond.ble.IBleDaemonService interface,
         * generating a proxy if needed.
         */
        public static com.cyrero.movebond.ble.IBleDaemonService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.cyrero.movebond.ble.IBleDaemonService))) {
                return ((com.cyrero.movebond.ble.IBleDaemonService) iin);
            }
            // A caller in another process gets a new Proxy for each call.
            return new com.cyrero.movebond.ble.IBleDaemonService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any nonzero int reads as true, matching the proxy's 1 or 0.
                    _arg0 = (0 != data.readInt());
                    // Runs on a binder thread of the daemon's process, which is why DaemonService
                    // keeps the value in a volatile field read later by onUnbind.
                    this.setStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.cyrero.movebond.ble.IBleDaemonService {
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
            public void setStatus(boolean status) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((status) ? (1) : (0)));
                    // Two-way call: setStatus returns only after the daemon has stored the value,
                    // so a false sent just before unbinding is in place when onUnbind reads it; a
                    // dead daemon process throws a RemoteException here.
                    mRemote.transact(Stub.TRANSACTION_setStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only call code; Stub and Proxy must agree on it.
         */
        static final int TRANSACTION_setStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void setStatus(boolean status) throws android.os.RemoteException;
}
