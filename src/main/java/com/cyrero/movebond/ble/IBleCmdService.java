/*
 * Binder interface in the form the aidl compiler generates from:
 *
 *   package com.cyrero.movebond.ble;
 *   import com.cyrero.movebond.ble.ICmdCallback;
 *   interface IBleCmdService {
 *       int getStatus();
 *       void registerCmdCallback(ICmdCallback cb);
 *       void unregisterCmdCallback(ICmdCallback cb);
 *       void resetCalcSpeedTime();
 *       boolean isOtaRuning();
 *       boolean hasBtIssues();
 *   }
 */
package com.cyrero.movebond.ble;

/**
 * BleCmdService's binder, used through BleCmdServiceManager: the connection state, callback
 * registration and a few queries on the link.
 */
public interface IBleCmdService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.cyrero.movebond.ble.IBleCmdService {
        /**
         * Token each proxy call writes first and onTransact checks; both processes must use the
         * same string, or enforceInterface rejects the call and queryLocalInterface finds no local
         * object.
         */
        private static final java.lang.String DESCRIPTOR = "com.cyrero.movebond.ble.IBleCmdService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // stub itself; this is what lets asInterface skip the proxy inside the service's own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.cyrero.movebond.ble.IBleCmdService interface,
         * generating a proxy if needed.
         */
        public static com.cyrero.movebond.ble.IBleCmdService asInterface(android.os.IBinder obj) {
            // A null binder, as from a failed or lost connection, gives a null interface rather
            // than a proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // In the same process this yields the stub itself, whose methods are then called
            // directly on the caller's thread with no parcel and no binder thread.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.cyrero.movebond.ble.IBleCmdService))) {
                return ((com.cyrero.movebond.ble.IBleCmdService) iin);
            }
            // Otherwise the binder lives in another process; every call here builds a new Proxy,
            // so two results for one binder are different objects and can only be matched through
            // asBinder.
            return new com.cyrero.movebond.ble.IBleCmdService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case reads the arguments in the order the matching Proxy method wrote them,
            // runs the implementation on one of the service's binder threads, and then writes the
            // reply.
            switch (code) {
                // Answers a caller that asks which interface this binder implements, without any
                // interface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    // Throws a SecurityException when the token the caller wrote differs from
                    // DESCRIPTOR, before any argument is read or any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus();
                    // Marks the reply as successful; the proxy's readException consumes this
                    // marker before reading the result, so it must be written first.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerCmdCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.cyrero.movebond.ble.ICmdCallback _arg0;
                    // The callback arrives as a binder from the client's process and is wrapped in
                    // a proxy here; a null binder gives null, which is handed to
                    // registerCmdCallback as it is.
                    _arg0 = com.cyrero.movebond.ble.ICmdCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCmdCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCmdCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.cyrero.movebond.ble.ICmdCallback _arg0;
                    // This is a fresh proxy, not the object passed at registration, so the
                    // implementation can only find the earlier registration by comparing asBinder
                    // results.
                    _arg0 = com.cyrero.movebond.ble.ICmdCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCmdCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetCalcSpeedTime: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetCalcSpeedTime();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isOtaRuning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isOtaRuning();
                    reply.writeNoException();
                    // Booleans cross as an int, 1 for true and 0 for false; the proxy reads any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_hasBtIssues: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.hasBtIssues();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes that match no case go to Binder, which handles its own system codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side object that turns each method call into one transaction on the remote binder
         * and reads the reply back.
         */
        private static class Proxy implements com.cyrero.movebond.ble.IBleCmdService {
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
            public int getStatus() throws android.os.RemoteException {
                // Both parcels come from a shared pool and are handed back in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call: the caller's thread blocks until the service's
                    // onTransact returns, and a dead service process surfaces as a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; on success it only
                    // consumes the marker, so readInt then sees the result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCmdCallback(com.cyrero.movebond.ble.ICmdCallback cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the service side turns back
                    // into null.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerCmdCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCmdCallback(com.cyrero.movebond.ble.ICmdCallback cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCmdCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetCalcSpeedTime() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resetCalcSpeedTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOtaRuning() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isOtaRuning, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean hasBtIssues() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hasBtIssues, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Stub and Proxy dispatch by these numbers, counted from FIRST_CALL_TRANSACTION in
         * declaration order; both processes must use the same table, or a call reaches the wrong
         * method.
         */
        static final int TRANSACTION_getStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCmdCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCmdCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_resetCalcSpeedTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isOtaRuning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_hasBtIssues = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * The service's state, one of BleCmdServiceManager's STATE_ values.
     */
    public int getStatus() throws android.os.RemoteException;

    /**
     * A registered callback then receives the state changes, scan results and unbind requests the
     * service sends through ICmdCallback.
     */
    public void registerCmdCallback(com.cyrero.movebond.ble.ICmdCallback cb) throws android.os.RemoteException;

    public void unregisterCmdCallback(com.cyrero.movebond.ble.ICmdCallback cb) throws android.os.RemoteException;

    public void resetCalcSpeedTime() throws android.os.RemoteException;

    /**
     * The answer is read in the service process at call time, so it can already be out of date
     * when the proxy returns it.
     */
    public boolean isOtaRuning() throws android.os.RemoteException;

    public boolean hasBtIssues() throws android.os.RemoteException;
}
